/*
 * Logs the user out by asking the server to end the session. When the request finishes, it clears
 * the local user data and calls the OnLogout callback given at construction. Both the success and
 * the failure branch do the same cleanup and callback, so the device is logged out locally even if
 * the server request fails.
 */
package digit.android.app.managers;

import android.content.Context;

import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.api.CachedApiClient;
import digit.android.app.api.Server;
import digit.android.app.api.common.Profile;
import digit.android.app.api.common.User;
import digit.android.app.api.session.ApiSessionResponse;
import digit.android.app.base.util.Prefs;
import digit.android.app.react.RNIterableService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LogoutManager {

    public interface OnLogout {
        void onLogoutCallback();
    }

    OnLogout onLogout;

    public LogoutManager(OnLogout onLogout) {
        this.onLogout = onLogout;
    }

    public void logoutUser(final Context context) {
        logoutUser(context, false);
    }

    /**
     * The "Signed Out" event is sent before the request, and only when the flag is true; the
     * one-argument overload passes false.
     */
    public void logoutUser(final Context context, boolean shouldTrackAnalyticsEvent) {
        if (shouldTrackAnalyticsEvent) {
            DigitAnalytics.getInstance().track(context, "Signed Out");
        }

        Server.getApi().destroySession(new Callback<ApiSessionResponse>() {
            @Override
            public void success(ApiSessionResponse apiSessionResponse, Response response) {
                cleanupApp(context);
                // The callback runs only after cleanupApp has finished, so the listener sees a
                // logged-out state.
                onLogout.onLogoutCallback();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                cleanupApp(context);
                onLogout.onLogoutCallback();
            }

        });

    }

    /**
     * Clears the cached user and profile, busts the cached profile endpoint, and nulls the stored
     * token and user id. It then resets analytics and unregisters the user from the Iterable
     * service.
     */
    private void cleanupApp(Context context) {
        User.clear();
        Profile.clear();
        CachedApiClient.getInstance().bust(CachedApiClient.CachedEndpoint.PROFILE);
        Prefs.put(R.string.USER_TOKEN, null);
        Prefs.put(R.string.USER_ID, null);
        DigitAnalytics.getInstance().reset(context);
        RNIterableService.unregisterUser();
    }
}
