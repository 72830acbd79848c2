/*
 * Holds referral links and picks one per sharing channel. The reply can be cached in preferences
 * as Gson JSON by save and read back by get. getForChannel delegates to the signup or signin link
 * set, whose lookups map a channel name to one field; only the signup path falls back to the
 * general referral link.
 */
package digit.android.app.api.referral;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import digit.android.app.R;
import digit.android.app.base.util.Prefs;

import java.io.Serializable;

public class ApiReferralResponse implements Serializable {

    @Expose
    public ReferralInfo referralInfo;

    public ApiReferralResponse(){
    }

    /**
     * Overwrites any earlier cached copy under the same preferences key.
     */
    public void save(){
        Prefs.put(R.string.API_REFERRAL_RESPONSE_PREFS_KEY, new Gson().toJson(this));
    }

    /**
     * Gson gives null for a null or empty string, so a missing cache entry can come back as null
     * rather than throwing.
     */
    public static ApiReferralResponse get(){
        return new Gson().fromJson(Prefs.getString(R.string.API_REFERRAL_RESPONSE_PREFS_KEY), ApiReferralResponse.class);
    }

    /**
     * Signup example: channel "sms" with sms null returns referralLink, and an unknown channel
     * also ends at referralLink. Signin has no fallback, so the same cases return null.
     */
    public String getForChannel(boolean isSignup, String channel) {
        String referralLinkForChannel;

        if (isSignup) {
            referralLinkForChannel = referralInfo.signupReferralLinks.getLinkForChannel(channel);
            if (referralLinkForChannel == null) {
                referralLinkForChannel = referralInfo.referralLink;
            }
        }  else {
            // referralInfo and the chosen link set must be non-null here, or this throws
            // NullPointerException.
            referralLinkForChannel = referralInfo.signinReferralLinks.getLinkForChannel(channel);
        }

        return referralLinkForChannel;
    }

    public class ReferralInfo implements Serializable {

        /**
         * General link, used only as the signup fallback.
         */
        @Expose public String referralLink;
        @Expose public SignupReferralLinks signupReferralLinks;
        @Expose public SigninReferralLinks signinReferralLinks;

        class SignupReferralLinks implements Serializable {

            @Expose public String facebook;
            @Expose public String twitter;
            @Expose public String sms;
            @Expose public String email;
            @Expose public String other;
            @Expose public String copied;

            /**
             * Names match case-sensitively, and any other name leaves null. A null channel makes
             * the switch on String throw NullPointerException.
             */
            String getLinkForChannel(String channel) {
                String referralLinkForChannel = null;
                switch (channel) {
                    case "copied":
                        referralLinkForChannel = copied;
                        break;
                    case "twitter":
                        referralLinkForChannel = twitter;
                        break;
                    case "sms":
                        referralLinkForChannel = sms;
                        break;
                    case "email":
                        referralLinkForChannel = email;
                        break;
                    case "other":
                        referralLinkForChannel = other;
                        break;
                    case "facebook":
                        referralLinkForChannel = facebook;
                        break;
                }
                return referralLinkForChannel;
            }

        }

        class SigninReferralLinks implements Serializable {

            @Expose public String facebook;
            @Expose public String twitter;
            @Expose public String sms;
            @Expose public String email;
            @Expose public String other;
            @Expose public String copied;

            /**
             * Same channel mapping as the signup set, applied to the sign-in links.
             */
            String getLinkForChannel(String channel) {
                String referralLinkForChannel = null;
                switch (channel) {
                    case "copied":
                        referralLinkForChannel = copied;
                        break;
                    case "twitter":
                        referralLinkForChannel = twitter;
                        break;
                    case "sms":
                        referralLinkForChannel = sms;
                        break;
                    case "email":
                        referralLinkForChannel = email;
                        break;
                    case "other":
                        referralLinkForChannel = other;
                        break;
                    case "facebook":
                        referralLinkForChannel = facebook;
                        break;
                }
                return referralLinkForChannel;
            }
        }
    }
}
