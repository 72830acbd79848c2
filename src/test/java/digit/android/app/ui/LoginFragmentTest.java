/*
 * Drives the login screen under Robolectric. Each test opens AppActivity on the login fragment
 * through Onboarding.start, fills the email and password fields with logIn, and then checks what
 * landed in Prefs and User and which screen or activity came next. One test points the API host at
 * a local HttpServer to control the response; the others use what the StandIn rule serves. Results
 * that are not ready when the click returns are waited on with StandIn.await or
 * SignedIn.awaitAlert before any assertion.
 */
package digit.android.app.ui;

import static digit.android.app.ui.Onboarding.click;
import static digit.android.app.ui.Onboarding.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.common.User;
import digit.android.app.base.util.Prefs;
import digit.android.app.react.MainReactActivity;

import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    @Rule public StandIn standIn = new StandIn();

    /**
     * Sets both fields, then clicks sign in through Onboarding.click, which idles the main looper
     * so the click listener has run before this returns; a network answer may still be pending
     * afterwards.
     */
    private static void logIn(AppActivity activity, String signinKey, String password) {
        ((EditText) activity.findViewById(R.id.email)).setText(signinKey);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        click(activity.findViewById(R.id.signInButton));
    }

    @Test
    public void logInStoresTheSessionAndRoutesBySignupState() {
        // Clears any cached user first, so the await below only ends once this login has stored a
        // new one.
        User.clear();
        AppActivity activity = Onboarding.start("login");
        logIn(activity, "sam@example.com", "savings123");
        StandIn.await(() -> User.get() != null);

        // Only the cookie-name prefix of the stored token is asserted; its value part is not
        // checked.
        assertTrue(Prefs.getString(R.string.USER_TOKEN).startsWith("digit-co="));
        assertEquals("completed", User.get().signupState);
        assertEquals(User.get().id, Prefs.getString(R.string.USER_ID));
        // completed: the React app takes over
        assertEquals(MainReactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The login activity finishes once it has handed over, so it is not left behind the React
        // app.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoginAnswerWithoutTheSessionCookieEndsTheWaitWithAnError() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back with getAddress().getPort(); a
        // backlog of 0 means the system default.
        HttpServer noCookie = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with 200 and a completed user but sets no Set-Cookie header, so the
        // body parses and yet no session arrives.
        noCookie.createContext("/", ex -> {
            byte[] body = "{\"user\":{\"id\":\"u1\",\"signupState\":\"completed\"}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        noCookie.start();
        AppActivity activity = Onboarding.start("login");
        System.setProperty("digit.api.host", "http://127.0.0.1:" + noCookie.getAddress().getPort());
        logIn(activity, "sam@example.com", "savings123");
        // The finally block stops the server even when the alert never comes or differs, so its
        // port is not held into later tests.
        try {
            assertEquals(activity.getString(R.string.error_network), SignedIn.awaitAlert());
        } finally {
            noCookie.stop(0);
        }
        // A login answer without the cookie is treated as a network error: the progress dialog is
        // closed, no token is stored and the login screen stays.
        assertFalse(activity.progressDialog.isShowing());
        assertNull(Prefs.getString(R.string.USER_TOKEN));
        assertTrue(screen(activity) instanceof LoginFragment);
    }

    @Test
    public void bothFieldsAreRequired() {
        AppActivity activity = Onboarding.start("login");
        // A password of a single space is expected to count as empty; neither attempt may reach
        // the server, shown by no alert and no field error.
        logIn(activity, "sam@example.com", " ");
        logIn(activity, "", "savings123");
        // Idles once more so any dialog or error the two clicks posted would already be visible to
        // the asserts.
        Onboarding.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(((TextInputLayout) activity.findViewById(R.id.inputEmail)).getError());
    }

    @Test
    public void wrongPasswordShowsTheLocalWordingOnTheEmailField() {
        AppActivity activity = Onboarding.start("login");
        TextInputLayout email = activity.findViewById(R.id.inputEmail);

        logIn(activity, "sam@example.com", "wrong-password");
        StandIn.await(() -> email.getError() != null);
        // A wrong password shows the app's own wording on the email layout rather than an alert.
        assertEquals("Your email or password were incorrect.", email.getError().toString());

        logIn(activity, Onboarding.SEEDED_NUMBER, "wrong-password");
        // The email layout still holds the earlier error here, so the await checks for the new
        // wording rather than for a non-null error.
        StandIn.await(() -> email.getError().toString().contains("mobile number"));
        assertEquals("Your mobile number or password were incorrect.", email.getError().toString());
        // Neither failed attempt stored a session token.
        assertNull(Prefs.getString(R.string.USER_TOKEN));
        assertTrue(screen(activity) instanceof LoginFragment);
    }

    @Test
    public void forgotPasswordOpensTheResetPageInABrowser() {
        AppActivity activity = Onboarding.start("login");
        // Forgot password leaves the app with an ACTION_VIEW intent for the reset page.
        click(activity.findViewById(R.id.forgot));

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.example/resetPassword", browser.getDataString());
    }

    @Test
    public void backAndUpHandOverToTheLandingScreen() {
        AppActivity activity = Onboarding.start("login");
        activity.onBackPressed();
        assertEquals(MainReactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A new activity is needed because the first one is already finishing; the up arrow must
        // start the same React activity.
        activity = Onboarding.start("login");
        Onboarding.up(activity);
        assertEquals(MainReactActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
