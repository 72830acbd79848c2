/*
 * Header display info with left and right parts, each a label and sub text, saved to and read from
 * preferences as JSON under one key; put and get form the round trip.
 */
package digit.android.app.api.profile;

import com.google.gson.annotations.Expose;

import digit.android.app.R;
import digit.android.app.base.util.Jsons;
import digit.android.app.base.util.Prefs;

import java.io.Serializable;

public class ProfileHeaderDisplayInfo implements Serializable {

    @Expose
    public ProfileHeaderInfoSubComponent left;

    @Expose
    public ProfileHeaderInfoSubComponent right;

    public void put() {
        Prefs.put(R.string.PROFILE_HEADER_DISPLAY_INFO, Jsons.serializeToJson(this));
    }

    public static ProfileHeaderDisplayInfo get() {
        String json = Prefs.getString(R.string.PROFILE_HEADER_DISPLAY_INFO);
        // With nothing stored yet this returns null, so callers must handle a missing header.
        if (json != null) {
            return (ProfileHeaderDisplayInfo) Jsons.deserializeFromJson(json, ProfileHeaderDisplayInfo.class);
        } else {
            return null;
        }
    }

    /**
     * One inner class serves both the left and the right side.
     */
    public class ProfileHeaderInfoSubComponent implements Serializable {
        @Expose public String subText;
        @Expose public String label;
    }
}
