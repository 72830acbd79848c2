/*
 * Builds the sign-in request body from a key and password and attaches a freshly constructed
 * ClientInfo; all three fields are final and set once in the constructor.
 */
package digit.android.app.api.login;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.ClientInfo;

public class ApiLoginRequest {

    @Expose
    public final ClientInfo clientInfo;
    @Expose
    public final String signinKey;
    @Expose
    public final String signinPassword;

    public ApiLoginRequest(String signinKey, String signinPassword) {
        this.signinKey = signinKey;
        this.signinPassword = signinPassword;
        this.clientInfo = new ClientInfo();
    }
}
