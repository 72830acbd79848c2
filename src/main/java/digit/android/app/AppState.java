/*
 * Maps each native screen state to either a fragment or a web page. set() turns a state into a
 * fragment through createFragment and swaps it into AppActivity's container. The three web-page
 * states skip that and launch PolicyActivity instead. The fragment manager's back stack records
 * each screen shown over another, by state name.
 */
package digit.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import digit.android.app.ui.AddPhoneNumberFragment;
import digit.android.app.ui.AppActivity;
import digit.android.app.ui.BankFormFlowFragment;
import digit.android.app.ui.ConfirmPhoneNumberFragment;
import digit.android.app.ui.ConnectAccountFragment;
import digit.android.app.ui.EditUserFragment;
import digit.android.app.ui.LoginFragment;
import digit.android.app.ui.MyAccountFragment;
import digit.android.app.ui.PolicyActivity;
import digit.android.app.ui.SignUpFragment;
import digit.android.app.ui.VerifyFragment;
import digit.android.app.ui.chat.ChatFragment;

/**
 * The app's native screens. set() shows a state's screen in AppActivity's container.
 */
public enum AppState {
    ADDPHONENUMBER,
    CONFIRMPHONENUMBER,
    LOGIN,
    SIGNUP,
    PLAID_LINK_CONNECT,
    BANK_FORM_FLOW,
    VERIFY,
    MODIFY_USER,
    MY_ACCOUNT,
    CHAT,
    CHANGE_BANK,
    HELP_CENTER,
    FIX_ACCOUNT;

    private static final String TAG = AppState.class.getName();

    public static void set(AppActivity activity, AppState state) {
        set(activity, state, null);
    }

    /**
     * The bundle becomes the screen's arguments (an empty one when null). A screen shown over
     * another goes on the back stack, so Back returns to the one below. The web-page states open
     * their bundle's "URL" in PolicyActivity.
     */
    public static void set(AppActivity activity, AppState state, Bundle bundle) {
        // These three states read from their bundle, so callers must pass one that holds "URL".
        // They add no fragment and leave the back stack untouched.
        if (state == CHANGE_BANK || state == HELP_CENTER || state == FIX_ACCOUNT) {
            // web pages: the bundle's "URL" opens in the web-page screen
            activity.startActivity(new Intent(activity, PolicyActivity.class)
                    .putExtra(PolicyActivity.LINK_EXTRA, bundle.getString("URL")));
            return;
        }
        Fragment fragment = createFragment(state);
        // A state with no screen logs a warning and changes nothing on screen.
        if (fragment == null) {
            Log.w(TAG, "No screen for state " + state);
            return;
        }
        fragment.setArguments(bundle == null ? new Bundle() : bundle);

        FragmentManager manager = activity.getSupportFragmentManager();
        // replace removes whatever fragment the container holds before adding the new one.
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.container, fragment);
        // The first screen put into an empty container is not stacked, so Back from it doesn't pop
        // to an empty container. For example, LOGIN then SIGNUP leaves one entry, named "SIGNUP".
        if (manager.findFragmentById(R.id.container) != null) {
            transaction.addToBackStack(state.name());
        }
        // Commits even after the activity has saved its state, where commit() would throw; such a
        // change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    private static Fragment createFragment(AppState state) {
        switch (state) {
            case ADDPHONENUMBER:
                return new AddPhoneNumberFragment();
            case CONFIRMPHONENUMBER:
                return new ConfirmPhoneNumberFragment();
            case LOGIN:
                return new LoginFragment();
            case SIGNUP:
                return new SignUpFragment();
            case PLAID_LINK_CONNECT:
                return new ConnectAccountFragment();
            case BANK_FORM_FLOW:
                return new BankFormFlowFragment();
            case VERIFY:
                return VerifyFragment.newInstance();
            case MODIFY_USER:
                return EditUserFragment.newInstance();
            case MY_ACCOUNT:
                return MyAccountFragment.newInstance();
            case CHAT:
                return ChatFragment.newInstance();
            // The three web-page states return earlier in set, so only they would land here.
            default:
                return null;
        }
    }
}
