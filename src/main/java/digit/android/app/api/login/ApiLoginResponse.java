/*
 * Carries the sign-in reply: the user id, the user object, the signup state as a raw string, and a
 * webview takeover.
 */
package digit.android.app.api.login;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.User;
import digit.android.app.api.common.WebviewTakeover;

import java.io.Serializable;

public class ApiLoginResponse implements Serializable {

    @Expose public String userId;
    @Expose public User user;
    @Expose public String signupState;
    @Expose public WebviewTakeover webviewTakeover;
}
