/*
 * Sign-up request body: the mobile number and password given at construction, plus a new
 * ClientInfo made for each request.
 */
package digit.android.app.api.signup;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.ClientInfo;

public class ApiSignUpRequest {
    @Expose public final String mobileNumber;
    @Expose public final String password;
    @Expose public final ClientInfo clientInfo = new ClientInfo();

    public ApiSignUpRequest(String mobileNumber, String password) {
        this.mobileNumber = mobileNumber;
        this.password = password;
    }
}
