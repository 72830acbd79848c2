/*
 * Drives Utils.routeUserBasedOnSignupState from an AppActivity opened on the login fragment, one
 * signup state at a time. It checks where each state sends the user: the fragment left in
 * R.id.container, any fragment in the manager, or the next started activity. Each route call
 * stores a fresh User with that state and builds a new activity, so states checked in a loop don't
 * share screens. Prefs and the StandIn server stay the same across iterations within a test.
 */
package digit.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import digit.android.app.api.common.User;
import digit.android.app.base.util.Prefs;
import digit.android.app.react.MainReactActivity;
import digit.android.app.ui.AddPhoneNumberFragment;
import digit.android.app.ui.AppActivity;
import digit.android.app.ui.BankFormFlowFragment;
import digit.android.app.ui.ConfirmPhoneNumberFragment;
import digit.android.app.ui.ConnectAccountFragment;
import digit.android.app.ui.LoginFragment;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Routing by signupState, as LoginFragment routes after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    // the bank screens ask the API for the connection's state
    @Rule public StandIn standIn = new StandIn();

    /**
     * The activity of the latest route call, read by screen() and the assertions.
     */
    private AppActivity activity;

    /** Routes a user in the given state from the login screen; returns what routing returned. */
    private boolean route(String signupState) {
        User user = new User();
        user.id = "usr_1";
        user.mobileNumber = "2125550101";
        user.signupState = signupState;
        user.put();
        // Set to false up front so the check after the confirming state shows whether routing
        // turned it on.
        Prefs.put(R.string.FROM_APP_STATE, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra(AppActivity.FRAGMENT_TO_LOAD_EXTRA, "login");
        activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        // The result is taken before idling; the idle then runs the fragment transactions routing
        // committed, so screen() sees the new fragment.
        boolean routed = Utils.routeUserBasedOnSignupState(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return routed;
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void newUsersAddTheirNumberAndUnconfirmedOnesGoOnToTheCode() {
        // Both states land on the add-number screen; the state is the assertion message so a
        // failure names it.
        for (String state : new String[] {"new", "addingMobileNumber"}) {
            assertTrue(route(state));
            assertTrue(state, screen() instanceof AddPhoneNumberFragment);
        }
        assertTrue(route("confirmingMobileNumber"));
        assertTrue(screen() instanceof ConfirmPhoneNumberFragment);
        assertFalse(Prefs.getBoolean(R.string.FROM_APP_STATE));
    }

    @Test
    public void bankStatesGoToConnectingOrToTheBankFormAtTheirStep() {
        for (String state : new String[] {"selectingBank", "mfa"}) {
            assertTrue(route(state));
            // Searched among all fragments rather than in the container, so the check doesn't
            // depend on where the connect screen is added.
            assertTrue(state, activity.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof ConnectAccountFragment));
        }
        // Each pair is a signup state and the only argument key the bank form must get, e.g.
        // "verifying" gives arguments holding just state_verifying.
        String[][] steps = {{"connecting", "state_connecting"}, {"verifying", "state_verifying"},
                {"selectingAccount", "state_selecting_account"}};
        for (String[] step : steps) {
            assertTrue(route(step[0]));
            assertTrue(step[0], screen() instanceof BankFormFlowFragment);
            assertEquals(step[0], Collections.singleton(step[1]), screen().getArguments().keySet());
        }
    }

    @Test
    public void finishedUsersGoToTheReactApp() {
        for (String state : new String[] {"completed", "verifyingMicroDeposit"}) {
            assertTrue(route(state));
            // Both finished states leave for MainReactActivity and finish the login activity.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainReactActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void noUserNoStateOrAnUnknownStateIsNotRouted() {
        // A null state and one routing doesn't know both return false and leave LoginFragment in
        // the container.
        for (String state : new String[] {null, "someNewState"}) {
            assertFalse(route(state));
            assertTrue(screen() instanceof LoginFragment);
        }
        // With no stored user, routing on the existing activity also returns false and starts
        // nothing.
        User.clear();
        assertFalse(Utils.routeUserBasedOnSignupState(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
