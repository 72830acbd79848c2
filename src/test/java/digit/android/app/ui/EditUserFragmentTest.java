/*
 * Tests the profile editing screen for a signed-in user, starting from My account. The first test
 * goes through the real path: the edit button, then the password Verify step, then the edit form,
 * then a save. Other tests jump straight to MODIFY_USER or VERIFY through AppState and idle the
 * main looper. The tests check field prefills, the live phone formatting, field errors shown in
 * the TextInputLayout hints, and the alerts shown when the server gives no answer.
 */
package digit.android.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.AppState;
import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.common.User;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EditUserFragmentTest {
    @Rule public StandIn standIn = new StandIn();

    private AppActivity activity;

    @Before
    public void setUp() {
        // Each test logs in afresh and opens My account, the screen the edit flow returns to.
        SignedIn.logIn();
        activity = SignedIn.openMyAccount();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private CharSequence hint(int id) {
        return ((TextInputLayout) activity.findViewById(id)).getHint();
    }

    /**
     * Skips the password Verify step by switching state directly, then idles so the edit fragment
     * is in place before fields are used.
     */
    private void openEditUser() {
        AppState.set(activity, AppState.MODIFY_USER);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void yourInfoAsksThePasswordThenSavesAndReturnsToMyAccount() {
        SignedIn.click(activity, R.id.edit);
        type(R.id.password, "not-my-password");
        SignedIn.click(activity, R.id.submitButton);
        TextInputLayout password = activity.findViewById(R.id.input_layout_password);
        // The password check is asynchronous, so the test waits for the error to appear on the
        // field.
        StandIn.await(() -> password.getError() != null);
        assertEquals("Your password was incorrect.", password.getError().toString());

        type(R.id.password, SignedIn.PASSWORD);
        SignedIn.click(activity, R.id.submitButton);
        StandIn.await(() -> activity.findViewById(R.id.saveButton) != null);
        assertEquals("Sam", text(R.id.firstName));
        assertEquals("Rivera", text(R.id.lastName));
        assertEquals(SignedIn.EMAIL, text(R.id.emailAddress));
        assertEquals("(415) 555-0142", text(R.id.mobilePhone));

        type(R.id.firstName, "Samuel");
        SignedIn.click(activity, R.id.saveButton);
        // Waits until My account is back and shows the saved first name joined with the last name.
        StandIn.await(() -> activity.findViewById(R.id.name) != null && text(R.id.name).equals("Samuel Rivera"));
        assertEquals("Samuel", User.get().firstName);
        // Verify and the edit screen are gone: Back leaves from My account
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void closeReturnsWithoutSaving() {
        openEditUser();
        type(R.id.firstName, "Nobody");

        // Leaving with the up button keeps the unsaved "Nobody" out of both the screen and the
        // User.
        Onboarding.up(activity);

        assertEquals("Sam Rivera", text(R.id.name));
        assertEquals("Sam", User.get().firstName);
        assertNull(activity.findViewById(R.id.saveButton));
    }

    @Test
    public void phoneIsFormattedAsTyped() {
        openEditUser();
        EditText phone = activity.findViewById(R.id.mobilePhone);
        phone.setText("");
        // Inserting at the selection start, rather than calling setText, is how the formatter's
        // watcher sees each keystroke.
        phone.getText().insert(phone.getSelectionStart(), "4");
        assertEquals("4", phone.getText().toString());
        for (char digit : "155550142".toCharArray()) {
            // as the keyboard does: at the cursor
            phone.getText().insert(phone.getSelectionStart(), String.valueOf(digit));
        }
        // Ten digits are formatted as "(415) 555-0142" while typing goes on.
        assertEquals("(415) 555-0142", phone.getText().toString());
        // too long for the formatter: what was typed stays
        for (char digit : "12345678".toCharArray()) {
            phone.getText().insert(phone.getSelectionStart(), String.valueOf(digit));
        }
        // Eighteen digits cannot be formatted, so only the digits are compared. The replaceAll
        // removes whatever separators are left.
        assertEquals("415555014212345678", phone.getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void errorsGoIntoTheFieldHintsOrAnAlert() {
        openEditUser();
        type(R.id.emailAddress, "sam@");
        type(R.id.mobilePhone, "555");
        SignedIn.click(activity, R.id.saveButton);

        // The errors replace the fields' hints, so the test waits until the e-mail hint is no
        // longer the plain label.
        StandIn.await(() -> !"E-MAIL".contentEquals(hint(R.id.inputEmail)));
        assertEquals("Please enter a valid email address.", hint(R.id.inputEmail).toString());
        assertEquals("Please enter a valid 10-digit US mobile number.", hint(R.id.input_layout_phone).toString());
        // A valid field keeps its plain hint.
        assertEquals("FIRST NAME", hint(R.id.inputFirstName).toString());
        assertEquals(activity.getResources().getColor(R.color.red), ((EditText) activity.findViewById(R.id.emailAddress)).getCurrentTextColor());
        // Typing a valid address puts the hint back straight away, without a new save.
        type(R.id.emailAddress, SignedIn.EMAIL);
        assertEquals("E-MAIL", hint(R.id.inputEmail).toString());

        // no answer at all
        standIn.server.stop();
        SignedIn.click(activity, R.id.saveButton);
        assertEquals("Not able to edit profile", SignedIn.awaitAlert());

        // Clears the earlier alert so awaitAlert can only return the one caused by the Verify
        // request below.
        ShadowAlertDialog.reset();
        // With the server still stopped, the Verify step's request fails and shows the
        // error_verify string.
        AppState.set(activity, AppState.VERIFY);
        shadowOf(Looper.getMainLooper()).idle();
        type(R.id.password, SignedIn.PASSWORD);
        SignedIn.click(activity, R.id.submitButton);
        assertEquals(activity.getString(R.string.error_verify), SignedIn.awaitAlert());
    }
}
