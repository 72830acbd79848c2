package digit.android.app.api;

import digit.android.app.BuildConfig;
import digit.android.app.ObfuscatedString;

public class Deobfuscator {

    /**
     * Formats the token for an HTTP Authorization header in the Bearer scheme: the word Bearer,
     * one space, then the token.
     */
    public static String getApiKey() {
        return "Bearer " + Deobfuscator.getJWTToken();
    }

    // Returns the API key token from the build config
    public static String getJWTToken() {
        return BuildConfig.DIGIT_API_KEY;
    }

    public static String getSegmentWriteKey() {
        // The production key is returned only when the build is marked production and not debug; a
        // production build with DEBUG_ENV set, like any non-production build, gets the debug key.
        if(BuildConfig.PROD_ENV && !BuildConfig.DEBUG_ENV) {
            // segment write key for prod
            return new ObfuscatedString()
                    .S()
                    .E()
                    .G()
                    .M()
                    .E()
                    .N()
                    .T()
                    .underscore()
                    .P()
                    .R()
                    .O()
                    .D()
                    .underscore()
                    .K()
                    .E()
                    .Y()
                    .getVal();
        } else {
            // segment write key for debug
            return new ObfuscatedString()
                    .S()
                    .E()
                    .G()
                    .M()
                    .E()
                    .N()
                    .T()
                    .underscore()
                    .D()
                    .E()
                    .B()
                    .U()
                    .G()
                    .underscore()
                    .K()
                    .E()
                    .Y()
                    .getVal();
        }
    }

    /**
     * No environment check is made here, so every build gets the key this one chain produces.
     */
    public static String getPlaidLinkKey() {
        return new ObfuscatedString()
                .P()
                .L()
                .A()
                .I()
                .D()
                .underscore()
                .P()
                .U()
                .B()
                .L()
                .I()
                .C()
                .underscore()
                .K()
                .E()
                .Y()
                .getVal();
    }

}
