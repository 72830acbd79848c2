/*
 * Captures device and app details once, at construction, and hands them out as JSON fields, as a
 * plain map, or as bracketed query parameters. The user agent comes from WebSettings on API 17 and
 * above. It falls back to the http.agent system property on older devices, or when the WebSettings
 * call throws. Both map methods read the current field values, so a reassigned userAgent shows up
 * in later calls.
 */
package digit.android.app.api.common;

import android.os.Build;
import android.webkit.WebSettings;

import com.google.gson.annotations.Expose;

import digit.android.app.AppApplication;
import digit.android.app.BaseApplication;

import java.util.HashMap;

public class ClientInfo {



    @Expose public final String appSource;
    @Expose public String userAgent;
    @Expose public final String appBuildNumber;
    @Expose public final String modelName;
    @Expose public final String systemVersion;
    @Expose public final String model;
    @Expose public final String appVersionNumber;

    public ClientInfo() {
        this.appSource = "ANDROID";

        // The version code becomes a string by concatenation, e.g. 42 becomes "42".
        this.appBuildNumber = AppApplication.getAppVersionCode() + "";
        this.appVersionNumber = AppApplication.getAppVersion();
        this.model = Build.MODEL;
        // modelName holds the CPU ABI string, not a device name.
        this.modelName = Build.CPU_ABI;
        this.systemVersion = Build.VERSION.SDK_INT +"";
        String result;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                result = WebSettings.getDefaultUserAgent(BaseApplication.context);
            } else {
                result = System.getProperty("http.agent");
            }
        } catch (RuntimeException e) {
            // WebView may be unavailable; fall back to the system agent
            result = System.getProperty("http.agent");
        }

        this.userAgent = result;
    }
    /**
     * Keys take the form clientInfo[name], e.g. clientInfo[appSource] maps to "ANDROID", for use
     * as query parameters.
     */
    public HashMap<String, String> clientInfoAsQueryParamsHashMap() {
        HashMap<String, String> clientInfo = new HashMap<>(6);

        clientInfo.put(clientPrefix + "appSource]", appSource);
        clientInfo.put(clientPrefix + "appBuildNumber]", appBuildNumber);
        clientInfo.put(clientPrefix + "modelName]", modelName);
        clientInfo.put(clientPrefix + "systemVersion]",  systemVersion);
        clientInfo.put(clientPrefix + "model]",  model);
        clientInfo.put(clientPrefix + "appVersionNumber]",  appVersionNumber);
        clientInfo.put(clientPrefix + "userAgent]", userAgent);

        return clientInfo;
    }
    public HashMap<String, String> clientInfoAsHashMap() {
        HashMap<String, String> clientInfo = new HashMap<>(6);

        clientInfo.put("appSource", appSource);
        clientInfo.put("appBuildNumber", appBuildNumber);
        clientInfo.put("modelName", modelName);
        clientInfo.put("systemVersion",  systemVersion);
        clientInfo.put("model",  model);
        clientInfo.put("appVersionNumber",  appVersionNumber);
        clientInfo.put("userAgent", userAgent);

        return clientInfo;
    }

    /**
     * This static field is set during class initialization, before any instance exists, so
     * clientInfoAsQueryParamsHashMap always sees the prefix.
     */
    private static String clientPrefix = "clientInfo[";

}
