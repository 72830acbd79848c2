/*
 * Describes one bank's linking form as the server returns it: status, branding, a submit button,
 * form items and per-field errors. getError picks the first non-null message in errors, and
 * hasChunkedError reports whether such a message exists. isMfaForm tells an MFA step apart from
 * other steps by looking for the MFA endpoint suffix inside the button URL.
 */
package digit.android.app.api.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import digit.android.app.api.common.User;

import java.io.Serializable;
import java.util.Map;

public class ApiBankResponse implements Serializable {

    @Expose public String     id;
    @Expose public Status     status;
    @Expose public String     name;
    @Expose public Logo       logo;

    @Expose public String     primaryColor;
    @Expose public String     secondaryColor;

    @Expose public Button     button;
    @Expose public Item[]     items;

    @Expose public Map<String, String> errors;

    @Expose public User user;

    @Expose public Boolean skipSignupReferralScreen;

    /**
     * Substring that isMfaForm searches for inside button.url.
     */
    private String mfaEndpointSuffix = "accounts/mfa.json";

    /**
     * False when errors is null or holds only null values, e.g. {"pin": null}.
     */
    public Boolean hasChunkedError() {
        return !(errors == null || getError() == null);
    }

    public String getError() {
        String chunkMessage = null;

        if (this.errors != null) {
            // The map's iteration order decides which message wins when several are set; with {a:
            // null, b: "Bad"} the result is "Bad".
            for (String errorMessage : this.errors.values()) {
                if (errorMessage != null) {
                    chunkMessage = errorMessage;
                    break;
                }
            }
        }

        return chunkMessage;
    }

    /**
     * Needs button and its url to be non-null, or it throws; a url ending in "accounts/mfa.json"
     * returns true.
     */
    public boolean isMfaForm() {
        return button.url.contains(mfaEndpointSuffix);
    }

    public enum Status {
        @SerializedName("incomplete") INCOMPLETE,
        @SerializedName("complete") COMPLETE,
        @SerializedName("polling") POLLING
    }

    public enum Action {
        POST,
        PUT,
        PATCH
    }

    public class Button implements Serializable {
        @Expose public String     text;
        @Expose public Action     action;
        @Expose public String     url;
    }

    public enum ItemType {
        @SerializedName("label") LABEL,
        @SerializedName("text") TEXT,
        @SerializedName("password") PASSWORD,
        @SerializedName("radio") RADIO;
    }

    public class Item implements Serializable {

        @Expose public ItemType type;

        @Expose public String   name;
        @Expose public String   value;

        @Expose public String   placeholder;

        @Expose public String   text;
    }
}
