/*
 * Response body for adding a phone number, holding the returned User.
 */
package digit.android.app.api.addPhoneNumber;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.User;

public class ApiAddPhoneNumberResponse {
    @Expose
    public User user;
}
