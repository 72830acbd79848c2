/*
 * Picks where a signed-in user should land, based on the signup state string carried by the user
 * record. routeUserBasedOnSignupState maps each known state to an AppState screen, adding a bundle
 * flag or a preference flag for some states. Two states instead go to routeToReactApp, which opens
 * the React main screen. It returns false when there is no user, no state or an unrecognised
 * state, and the caller then chooses a screen.
 */
package digit.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import digit.android.app.api.common.User;
import digit.android.app.base.util.Prefs;
import digit.android.app.react.MainReactActivity;
import digit.android.app.ui.AppActivity;

public class Utils {

    private static final String TAG = Utils.class.getName();

    public static boolean routeUserBasedOnSignupState(AppActivity activity) {
        final User user = User.get();
        if (user == null || user.signupState == null) {
            return false;
        }
        Log.d(TAG, "User signup state: " + user.signupState);
        Bundle bundle = new Bundle();
        // Stays null for unmatched states, and the check after the switch turns that into a false
        // return.
        AppState state = null;
        switch (user.signupState) {
            case "new":
                state = AppState.ADDPHONENUMBER;
                break;
            case "addingMobileNumber":
                state = AppState.ADDPHONENUMBER;
                break;
            case "confirmingMobileNumber":
                // The flag is set only for this state; apart from it, this state routes exactly
                // like new and addingMobileNumber.
                Prefs.put(R.string.FROM_APP_STATE, true);
                state = AppState.ADDPHONENUMBER;
                break;
            case "selectingBank":
                state = AppState.PLAID_LINK_CONNECT;
                break;
            case "mfa":
                state = AppState.PLAID_LINK_CONNECT;
                break;
            case "connecting":
                state = AppState.BANK_FORM_FLOW;
                // The three BANK_FORM_FLOW states differ only in which boolean flag the bundle
                // carries, and AppState.set passes the bundle on.
                bundle.putBoolean("state_connecting", true);
                break;
            case "verifying":
                state = AppState.BANK_FORM_FLOW;
                bundle.putBoolean("state_verifying", true);
                break;
            case "verifyingMicroDeposit":
                // Returns at once and skips AppState.set, so the bundle built so far goes unused.
                return routeToReactApp(activity);
            case "selectingAccount":
                state = AppState.BANK_FORM_FLOW;
                bundle.putBoolean("state_selecting_account", true);
                break;
            case "completed":
                return routeToReactApp(activity);
            default:
                break;
        }

        if (state == null) {
            return false;
        } else {
            AppState.set(activity, state, bundle);
            return true;
        }
    }

    /**
     * Starts MainReactActivity with the current intent's data URI and extras, asks it to show a
     * loading dialog, and finishes the current activity so that Back does not return to it; always
     * returns true.
     */
    public static Boolean routeToReactApp(Activity activity) {
        final Intent intent = new Intent(activity, MainReactActivity.class);
        intent.setData(activity.getIntent().getData());
        intent.putExtras(activity.getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(MainReactActivity.SHOW_LOADING_DIALOG_INTENT_EXTRA_KEY, true);
        activity.startActivity(intent);
        // Called after startActivity so that the switch runs with no transition, in line with the
        // NO_ANIMATION flag.
        activity.overridePendingTransition(0, 0);
        activity.finish();
        return true;
    }
}
