/*
 * Sign-up reply: the user object read from the response JSON.
 */
package digit.android.app.api.signup;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.User;

public class ApiSignUpResponse {
    @Expose public User user;
}
