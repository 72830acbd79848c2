/*
 * Holds a profile reply and stores it: getUser picks the user whose id matches the profile's user
 * field, and put stores that user, the profile and any header info in that order.
 */
package digit.android.app.api.profile;

import com.google.gson.annotations.Expose;

import digit.android.app.api.common.Profile;
import digit.android.app.api.common.User;

import java.io.Serializable;

public class ApiProfileResponse implements Serializable {

    @Expose
    public Profile profile;
    @Expose
    public ProfileHeaderDisplayInfo headerDisplayInfo;
    @Expose
    public User[] users;

    public User getUser() {
        for (User individualUser : users) {
            // First match wins; if no user matches, the exception below is thrown.
            if (profile.user.equals(individualUser.id)) {
                return individualUser;
            }
        }

        throw new IllegalStateException("There was no matching user");
    }

    public void put() {
        // getUser runs first, so a missing match throws before anything is stored.
        getUser().put();
        profile.put();
        if (headerDisplayInfo != null) {
            headerDisplayInfo.put();
        }
    }

    public ProfileHeaderDisplayInfo getProfileHeaderInfo() {
        return headerDisplayInfo;
    }
}
