/*
 * Exercises the add-phone-number step inside AppActivity against the StandIn server. A valid
 * number is saved and gets an SMS, bad input shows an error on the field, a number already in use
 * offers a switch to login, and Back asks before logging the user out. Each test signs up a user
 * through Onboarding, starts AppActivity at login and moves AppState to ADDPHONENUMBER. It then
 * uses StandIn.await until the server's replies show in the UI.
 */
package digit.android.app.ui;

import static digit.android.app.ui.Onboarding.click;
import static digit.android.app.ui.Onboarding.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.AppState;
import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.common.User;
import digit.android.app.base.util.Prefs;
import digit.android.app.react.MainReactActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AddPhoneNumberFragmentTest {
    @Rule public StandIn standIn = new StandIn();

    /** A signed-up user shown the add-number screen, as the routing after login shows it. */
    private AppActivity startAddPhoneNumber() {
        // Signing up first gives a user for the number to be saved on. Setting AppState directly
        // then goes straight to this screen.
        Onboarding.signUp("2125550101");
        AppActivity activity = Onboarding.start("login");
        AppState.set(activity, AppState.ADDPHONENUMBER);
        screen(activity);
        return activity;
    }

    private static void submit(AppActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.mobileNumber)).setText(number);
        click(activity.findViewById(R.id.addPhoneNumberButton));
    }

    @Test
    public void submitSavesTheNumberAndShowsTheConfirmScreen() {
        AppActivity activity = startAddPhoneNumber();
        // The formatted input is saved as bare digits, 6465550199, and that same number is the one
        // the server records an SMS for.
        submit(activity, "(646) 555-0199");
        StandIn.await(() -> screen(activity) instanceof ConfirmPhoneNumberFragment);

        assertEquals("6465550199", User.get().mobileNumber);
        assertTrue(standIn.server.lastSms("6465550199") != null);
    }

    @Test
    public void errorsShowOnTheFieldAndANumberInUseOffersToLogIn() {
        AppActivity activity = startAddPhoneNumber();
        TextInputLayout field = activity.findViewById(R.id.inputMobileNumber);

        // "555" is far short of ten digits, so the field shows the validation error and no alert
        // stays open.
        submit(activity, "555");
        StandIn.await(() -> field.getError() != null);
        assertEquals("Please enter a valid 10-digit US mobile number.", field.getError().toString());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());   // only the progress dialog

        // A number already in use puts the server's error on the field and opens an alert offering
        // to log in. Its positive button switches to LoginFragment.
        submit(activity, Onboarding.SEEDED_NUMBER);
        StandIn.await(() -> field.getError().toString().contains("already in use"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to log in instead?", shadowOf(offer).getMessage().toString());
        click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(screen(activity) instanceof LoginFragment);
    }

    @Test
    public void backAsksToLogOutAndLoggingOutEndsTheSession() {
        AppActivity activity = startAddPhoneNumber();
        // The first Back is answered with the negative button, which must leave the add-number
        // screen in place.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(screen(activity) instanceof AddPhoneNumberFragment);

        // The second Back is confirmed. Logging out clears the token, the user id and the cached
        // User, then starts MainReactActivity and finishes this activity.
        activity.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("By going back, you will be logged out. Are you sure you want to log out?", shadowOf(ask).getMessage().toString());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        StandIn.await(activity::isFinishing);

        assertNull(Prefs.getString(R.string.USER_TOKEN));
        assertNull(Prefs.getString(R.string.USER_ID));
        assertNull(User.get());
        assertEquals(MainReactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
