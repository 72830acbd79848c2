/*
 * Session reply holding a user and a webview takeover, both read from JSON.
 */
package digit.android.app.api.session;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.User;
import digit.android.app.api.common.WebviewTakeover;

import java.io.Serializable;

public class ApiSessionResponse implements Serializable {

    @Expose
    public User user;

    @Expose
    public WebviewTakeover webviewTakeover;
}
