/*
 * Extends the shared error response with an action field, where the JSON value "restart" maps to
 * Action.RESTART.
 */
package digit.android.app.api.banks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import digit.android.app.api.ApiErrorResponse;

public class ApiBankErrorResponse extends ApiErrorResponse {


    @Expose public Action action;

    public enum Action {
        @SerializedName("restart") RESTART
    }
}
