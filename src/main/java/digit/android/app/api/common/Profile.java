/*
 * Keeps one Profile as JSON in preferences under R.string.PROFILE. put stores the instance, and
 * get parses it back or returns null when nothing is stored. clear writes null there and also
 * resets the header display info entry. PUT_CALLBACK lets a Retrofit call store the returned
 * profile by calling put on the response, and it does nothing on failure.
 */
package digit.android.app.api.common;

import com.google.gson.annotations.Expose;

import digit.android.app.R;
import digit.android.app.api.profile.ApiProfileResponse;
import digit.android.app.base.util.Jsons;
import digit.android.app.base.util.Prefs;

import java.io.Serializable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Profile implements Serializable {

    @Expose public String                user;
    @Expose public String         accountName;
    @Expose public String        accountStatus;

    public static Callback<ApiProfileResponse> PUT_CALLBACK = new Callback<ApiProfileResponse>() {
        @Override
        public void success(ApiProfileResponse apiProfileResponse, Response response) {
            apiProfileResponse.put();
        }
        @Override
        public void failure(RetrofitError error) {

        }
    };

    public static void clear() {
        put(null);
        Prefs.put(R.string.PROFILE_HEADER_DISPLAY_INFO, null);
    }

    /**
     * Parses the stored JSON again on each call, so every caller gets a new object rather than a
     * shared one.
     */
    public static Profile get() {
        String json = Prefs.getString(R.string.PROFILE);
        Profile profile = null;
        if (json != null) {
            profile = (Profile) Jsons.deserializeFromJson(json, Profile.class);
        }
        return profile;
    }

    public void put() {
        Prefs.put(R.string.PROFILE, Jsons.serializeToJson(this));
    }

    /**
     * A null profile writes a null value, which clear relies on to empty the stored entry.
     */
    private static void put(Profile profile) {
        String profileJson;
        if (profile == null) {
            profileJson = null;
        } else {
            profileJson = Jsons.serializeToJson(profile);
        }
        Prefs.put(R.string.PROFILE, profileJson);
    }
}
