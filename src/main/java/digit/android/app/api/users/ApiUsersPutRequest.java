/*
 * Body of a user update: first and last name, email and mobile number, each fixed at construction.
 */
package digit.android.app.api.users;

import com.google.gson.annotations.Expose;

public class ApiUsersPutRequest {
    @Expose public final String firstName;
    @Expose public final String lastName;
    @Expose public final String email;
    @Expose public final String mobileNumber;

    public ApiUsersPutRequest(String firstName, String lastName, String email, String mobileNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.mobileNumber = mobileNumber;
    }
}
