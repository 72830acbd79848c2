/*
 * Tests the sign-up screen. startSignUp opens AppActivity on the signup fragment with carousel
 * extras, fill types a number and password and clicks sign up, and confirmNumber accepts the
 * dialog that asks the user to check the number. The tests cover a successful account creation,
 * local required-field checks before the dialog, server field errors shown on their own inputs,
 * and back and up handing over to the React carousel with the slide position kept.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.Experiments;
import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.common.User;
import digit.android.app.base.util.Prefs;
import digit.android.app.react.MainReactActivity;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignUpFragmentTest {
    @Rule public StandIn standIn = new StandIn();

    /** The control screen: ExperimentsTest may have put this JVM in the welcome-mat variant. */
    private AppActivity startSignUp() {
        try {
            // Reflection reaches the static prefs field of Experiments; removing welcomeMatLogin
            // returns this run to the control variant, whatever an earlier test stored there.
            Field prefs = Experiments.class.getDeclaredField("prefs");
            prefs.setAccessible(true);
            ((SharedPreferences) prefs.get(null)).edit().remove("welcomeMatLogin").commit();
        } catch (ReflectiveOperationException e) {
            // A renamed or removed field fails the test here instead of leaving the variant
            // silently in place.
            throw new AssertionError(e);
        }
        // furthestSlideViewed 3 is passed in so the back and up checks can see it returned
        // unchanged in the hand-off intent.
        return Onboarding.start(new Intent().putExtra(AppActivity.FRAGMENT_TO_LOAD_EXTRA, "signup")
                .putExtra("furthestSlideViewed", 3).putExtra("clickedOnCTASlideIndex", 2));
    }

    private static void fill(AppActivity activity, String number, String password) {
        ((EditText) activity.findViewById(R.id.mobileNumber)).setText(number);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        click(activity.findViewById(R.id.signUpButton));
    }

    private static void confirmNumber() {
        // Takes the last alert shown, so it must follow a fill that opened the confirm dialog;
        // with no dialog, getButton is called on null and throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void yesCreatesTheAccountAndShowsTheConfirmScreen() {
        SharedPreferences referral = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes the referral ids synchronously, so they are present before the screen
        // starts; after sign-up both keys must be gone.
        referral.edit().putString("referredByUserId", "usr_1").putString("referredByTrackingId", "t").commit();
        AppActivity activity = startSignUp();

        fill(activity, "2125550101", "password123");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Is this correct?", dialog.getTitle().toString());
        assertEquals("You entered your mobile number as:\n2125550101", dialog.getMessage().toString());
        confirmNumber();
        // Confirming sends the sign-up, and the await ends when ConfirmPhoneNumberFragment
        // replaces the form.
        StandIn.await(() -> screen(activity) instanceof ConfirmPhoneNumberFragment);

        assertTrue(Prefs.getString(R.string.USER_TOKEN).startsWith("digit-co="));
        assertEquals(User.get().id, Prefs.getString(R.string.USER_ID));
        assertEquals("confirmingMobileNumber", User.get().signupState);
        assertFalse(referral.contains("referredByUserId") || referral.contains("referredByTrackingId"));
    }

    @Test
    public void bothFieldsAreRequiredBeforeTheConfirmDialog() {
        AppActivity activity = startSignUp();
        // A password of spaces and an empty number each stop before the dialog, so no alert ever
        // exists.
        fill(activity, "2125550101", "   ");
        fill(activity, "", "password123");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void serverFieldErrorsShowOnTheirFields() {
        AppActivity activity = startSignUp();
        TextInputLayout number = activity.findViewById(R.id.inputMobileNumber);
        TextInputLayout password = activity.findViewById(R.id.input_layout_password);

        // A five-digit number passes the local check but is expected to be rejected by the server,
        // with the message landing on the number layout only.
        fill(activity, "12345", "password123");
        confirmNumber();
        StandIn.await(() -> number.getError() != null);
        assertEquals("Please enter a valid 10-digit US mobile number.", number.getError().toString());
        assertNull(password.getError());

        // The same screen is reused, so the number error from the first attempt must be cleared
        // when the password error appears.
        fill(activity, "2125550101", "short");
        confirmNumber();
        StandIn.await(() -> password.getError() != null);
        assertEquals("Your password needs at least 8 characters.", password.getError().toString());
        assertNull(number.getError());
        // Neither rejected attempt stored a session token.
        assertNull(Prefs.getString(R.string.USER_TOKEN));
        assertTrue(screen(activity) instanceof SignUpFragment);
    }

    @Test
    public void backAndUpHandOverToTheWelcomeCarousel() {
        AppActivity activity = startSignUp();
        activity.onBackPressed();
        assertHandedOver(activity);

        // A new activity is started because the first one is already finishing.
        activity = startSignUp();
        Onboarding.up(activity);
        assertHandedOver(activity);
    }

    private static void assertHandedOver(AppActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainReactActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0, so reading 3 shows the extra from startSignUp was
        // forwarded.
        assertEquals(3, next.getIntExtra("furthestSlideViewed", 0));
        assertTrue(activity.isFinishing());
    }
}
