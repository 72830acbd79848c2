/*
 * Reply to a user update, carrying the user object returned.
 */
package digit.android.app.api.users;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.User;

public class ApiUsersPutResponse {
    @Expose public User user;
}
