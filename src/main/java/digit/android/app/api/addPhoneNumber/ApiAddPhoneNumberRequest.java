/*
 * Request body for adding a phone number: the number as given, plus a ClientInfo created when the
 * request is built.
 */
package digit.android.app.api.addPhoneNumber;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.ClientInfo;

public class ApiAddPhoneNumberRequest {
    @Expose
    public final String mobileNumber;
    @Expose
    public final ClientInfo clientInfo;

    public ApiAddPhoneNumberRequest(String number){
        mobileNumber = number;
        clientInfo = new ClientInfo();
    }
}
