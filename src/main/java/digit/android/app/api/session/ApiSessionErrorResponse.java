/*
 * Session error reply carrying an action and its alert message; the JSON value
 * "showUndismissableTakeoverAlert" maps to ALERT through its serialized name.
 */
package digit.android.app.api.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import digit.android.app.api.ApiErrorResponse;

public class ApiSessionErrorResponse extends ApiErrorResponse {

    public enum Action {
        @SerializedName("showUndismissableTakeoverAlert") ALERT
    }

    @Expose public Action action;
    @Expose public String undismissableTakeoverAlertMessage;
}
