/*
 * Decides whether a forced webview takeover should show and when it should close. shouldTakeOver
 * needs urlToVisit set and force true. The success-target check always passes, because
 * getSuccessPostUrl falls back to a fixed terms URL. shouldCloseForRequest closes on a POST whose
 * URL contains that target, but only on Lollipop and later.
 */
package digit.android.app.api.common;

import android.os.Build;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WebviewTakeover implements Serializable {
    @Expose public String successText;
    @Expose public boolean force;
    @Expose public String title;
    @Expose public String successPostUrl;
    @Expose public String urlToVisit;

    public boolean shouldTakeOver() {
        return hasValidData();
    }

    public String getSuccessPostUrl() {
        return (this.successPostUrl == null) ? "https://digit.co/about/legal/terms-of-use/v2" : this.successPostUrl;
    }

    public boolean shouldCloseForRequest(String method, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        } else {
            return (method.equals("POST") && url.contains(getSuccessPostUrl()));
        }
    }

    private boolean hasValidData() {
        boolean validSuccessTarget = (getSuccessPostUrl() != null || successText != null);
        boolean validUrlToVisit = (urlToVisit != null);
        return (validUrlToVisit && validSuccessTarget && force);
    }
}
