/*
 * Holds the signed-in user as a process-wide cached instance, loaded from the JSON in preferences
 * when the class initializes. put derives the initials, saves the JSON and the user id, and
 * replaces the cache. clear nulls the stored JSON, id and token, then reloads the cache from
 * storage. get returns whatever is cached, which is null when no user is stored or the stored JSON
 * fails to parse.
 */
package digit.android.app.api.common;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.base.util.Jsons;
import digit.android.app.base.util.Prefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class User implements Serializable {
    @Expose public String                  id;
    @Expose public String               email;
    @Expose public String           firstName;
    @Expose public String            lastName;
    @Expose public boolean  enabledForReactNative;
    @Expose public Date              createdAt;
    @Expose public Date              unpauseAt;
    @Expose public String           signupState;
    @Expose public String             initials;
    @Expose public String            digitSave;
    @Expose public Date           digitSaveOnAt;
    @Expose public String        mobileNumber;
    @Expose public boolean identityConfirmed;
    @Expose public ArrayList<String> notifications;
    @Expose public String plaidIdentityFirstName;
    @Expose public String  plaidIdentityLastName;
    @Expose public String      plaidIdentityEmail;

    /**
     * Set when the class is first initialized, so preferences must be readable by then; a parse
     * failure leaves it null.
     */
    private static User INSTANCE = load();

    public static User get() {
        return INSTANCE;
    }

    private static User load() {
        String json = Prefs.getString(R.string.USER);
        User user = null;
        if (json != null) {
            try {
                user = (User) Jsons.deserializeFromJson(json, User.class);
            }
            catch(JsonSyntaxException e) {
                // Malformed JSON is logged as a non-fatal event, and load returns null instead of
                // throwing.
                DigitAnalytics.getInstance().logNonFatal("JSON Parse Error");
            }
        }
        return user;
    }

    public void put() {
        // Initials are set before serializing, so stored JSON keeps them; e.g. "Ann" and "Lee"
        // give "AL".
        if (this.firstName != null && this.lastName != null && this.firstName.length() > 0 && this.lastName.length() > 0) {
            this.initials = "" + this.firstName.charAt(0) + this.lastName.charAt(0);
        }
        Prefs.put(R.string.USER, Jsons.serializeToJson(this));
        // The user id is also kept under its own key, separate from the JSON.
        Prefs.put(R.string.USER_ID, this.id);
        // The cache now points at this object, so later field changes show through get without
        // another put.
        INSTANCE = this;
    }

    public static void clear() {
        put(null);
        Prefs.put(R.string.USER_ID, null);
        Prefs.put(R.string.USER_TOKEN, null);
        // Reloading after the writes keeps the cache in step with what is stored.
        INSTANCE = load();
    }

    private static void put(User user) {
        String userJson;
        if (user == null) {
            userJson = null;
        } else {
            userJson = Jsons.serializeToJson(user);
        }
        Prefs.put(R.string.USER, userJson);
    }
}
