/*
 * Response body for phone confirmation, holding the returned User.
 */
package digit.android.app.api.ConfirmPhoneNumber;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.User;

public class ApiConfirmPhoneNumberResponse {

    @Expose
    public User user;

}
