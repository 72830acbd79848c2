/*
 * Checks the mobile-number confirmation screen against StandIn. startConfirm signs a user up and
 * puts AppActivity on CONFIRMPHONENUMBER. submit sets the terms checkbox and the code field, then
 * clicks the confirm button. The tests cover the right code, which moves the user to selectingBank
 * and the connect-bank screen, and an unticked box and a wrong code, which keep the user on this
 * screen. A last test checks that each link in the terms text opens PolicyActivity with its own
 * page.
 */
package digit.android.app.ui;

import static digit.android.app.ui.Onboarding.click;
import static digit.android.app.ui.Onboarding.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.AppState;
import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.common.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmPhoneNumberFragmentTest {
    @Rule public StandIn standIn = new StandIn();

    /** A user who just signed up, shown the confirm screen as SignUp shows it. */
    private AppActivity startConfirm() {
        // The number used here must match the one later passed to Onboarding.code, because the
        // code is issued per number.
        Onboarding.signUp("2125550101");
        AppActivity activity = Onboarding.start("login");
        AppState.set(activity, AppState.CONFIRMPHONENUMBER);
        screen(activity);
        return activity;
    }

    private static void submit(AppActivity activity, boolean agree, String code) {
        ((CheckBox) activity.findViewById(R.id.termsAndConditionsCheckbox)).setChecked(agree);
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        click(activity.findViewById(R.id.confirmPhoneNumberButton));
    }

    @Test
    public void theRightCodeLeadsToConnectingABank() {
        AppActivity activity = startConfirm();
        // The message ends with a line break and the formatted number, for example "(212)
        // 555-0101" for 2125550101.
        assertTrue(((TextView) activity.findViewById(R.id.messageConfirm)).getText().toString().endsWith("\n(212) 555-0101"));

        submit(activity, true, Onboarding.code(standIn, "2125550101"));
        // the connect-bank screen (it opens Plaid Link over itself)
        StandIn.await(() -> screen(activity) != null && activity.getSupportFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof ConnectAccountFragment));
        assertEquals("selectingBank", User.get().signupState);
    }

    @Test
    public void theTermsMustBeTickedAndAWrongCodeShowsItsError() {
        AppActivity activity = startConfirm();
        String right = Onboarding.code(standIn, "2125550101");
        // Changes only the first character, using '2' when the code starts with '1' and '1'
        // otherwise. That way the result always differs from the right code, for example "5xyz"
        // becomes "1xyz".
        String wrong = (right.charAt(0) == '1' ? "2" : "1") + right.substring(1);

        submit(activity, false, right);
        assertEquals("Please agree to the terms and conditions.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The missing tick is caught before any request is sent, so signupState stays unchanged.
        assertEquals("confirmingMobileNumber", User.get().signupState);

        TextInputLayout field = activity.findViewById(R.id.inputCodeLayout);
        submit(activity, true, wrong);
        // The wrong code is checked by the server, so its error reaches the field asynchronously.
        StandIn.await(() -> field.getError() != null);
        assertEquals("That code doesn't match the one we texted to 2125550101.", field.getError().toString());
        assertTrue(screen(activity) instanceof ConfirmPhoneNumberFragment);
    }

    @Test
    public void eachLinkInTheTermsOpensItsPage() {
        AppActivity activity = startConfirm();
        TextView terms = activity.findViewById(R.id.termsAndConditions);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Pairs each link's text with its PolicyActivity link, in the order the spans are
        // returned.
        String[][] expected = {
                {"Terms of Use", "https://app.example/terms"},
                {"Monthly Billing Agreement", "https://app.example/terms#subscription-services"},
                {"E-Sign Consent", "https://app.example/terms#e-sign-consent"},
                {"ACH Authorization", "https://app.example/terms#ach-authorization"},
                {"Privacy Policy", "https://app.example/privacy"}};
        assertEquals(expected.length, links.length);
        for (int i = 0; i < links.length; i++) {
            String linked = text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString();
            // Trimmed because a span's range can include spaces around the link text.
            assertEquals(expected[i][0], linked.trim());

            links[i].onClick(terms);
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop
            // reads only the page its own click opened.
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(PolicyActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(expected[i][1], page.getStringExtra("link"));
        }
    }
}
