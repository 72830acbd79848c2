/*
 * Turns a custom action name into a balance-frequency update for the current user on the server.
 * handleCustomAction maps "changeToWeekly" to "weekly" and "changeToDaily" to "daily", starts the
 * update, and returns true; any other name returns false and sends nothing. handleBalanceFrequency
 * reads the user id from Prefs and sends an asynchronous updateUser request whose callback only
 * logs or reports.
 */
package digit.android.app.service;

import android.content.Context;
import android.util.Log;

import com.bugsnag.android.Bugsnag;

import digit.android.app.api.Server;
import digit.android.app.api.users.ApiUsersPutResponse;
import digit.android.app.api.users.BalanceFrequencyRequest;
import digit.android.app.base.util.Prefs;
import digit.android.app.react.RNIterableService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IterableCustomActionService {

    /**
     * Returns before the response: the server call is asynchronous, so the outcome is only
     * logged, and failures also go to Bugsnag. RNIterableService.context must already be set, or
     * this throws.
     */
    private void handleBalanceFrequency(String frequency) {
        Context context = RNIterableService.context;
        // The "USER_ID" resource id is looked up by name at runtime rather than through R;
        // getIdentifier returns 0 when no such string resource exists.
        int userIdKey = context.getResources().getIdentifier("USER_ID", "string", context.getPackageName());
        String userId = Prefs.getString(userIdKey);
        Server.getApi().updateUser(userId, new BalanceFrequencyRequest(frequency), new Callback<ApiUsersPutResponse>() {
            @Override
            public void success(ApiUsersPutResponse apiUsersPutResponse, Response response) {
                Log.d("IterableCustomActionService", "Updated balance frequency to " + frequency);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("IterableCustomActionService", "Failed to update balance frequency: " + error.toString());
                Bugsnag.notify(error);
            }
        });
    }

    public Boolean handleCustomAction(String actionType) {
        // True means the action was recognised and an update started, not that the server accepted
        // it. A null actionType throws NullPointerException here, because a Java string switch
        // calls hashCode.
        switch(actionType) {
            case "changeToWeekly":
                handleBalanceFrequency("weekly");
                return true;
            case "changeToDaily":
                handleBalanceFrequency("daily");
                return true;
            default:
                return false;
        }
    }
}
