/*
 * Request body for confirming a phone number: the code the user entered, plus a ClientInfo created
 * when the request is built.
 */
package digit.android.app.api.ConfirmPhoneNumber;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.ClientInfo;

public class ApiConfirmPhoneNumberRequest {

    @Expose
    public final String mobileCode;

    @Expose
    public final ClientInfo clientInfo;

    public ApiConfirmPhoneNumberRequest(String mobileCode) {
        this.mobileCode = mobileCode;
        this.clientInfo = new ClientInfo();
    }
}
