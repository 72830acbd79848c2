/*
 * Tests the account screen that AppActivity shows for fragmentToLoad=profile, opened through
 * SignedIn.openMyAccount after setUp has logged in and cached an older Profile. The tests check
 * that fresh profile data replaces the cached values on screen and in storage, that a failed fetch
 * leaves the cached values visible under an alert, and that sign-out clears the local session and
 * ends it on the server. They also cover back and up, and the pages the account's links open.
 */
package digit.android.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.Server;
import digit.android.app.api.common.Profile;
import digit.android.app.api.common.User;
import digit.android.app.api.profile.ProfileHeaderDisplayInfo;
import digit.android.app.api.session.ApiSessionResponse;
import digit.android.app.base.util.Prefs;
import digit.android.app.react.MainReactActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class MyAccountFragmentTest {
    @Rule public StandIn standIn = new StandIn();

    @Before
    public void setUp() {
        // The login has to come first because the cached profile below is tied to User.get().id.
        SignedIn.logIn();
        // a profile cached from an earlier visit
        Profile cached = new Profile();
        cached.user = User.get().id;
        cached.accountName = "Old Checking";
        // Stored so the screen has values before the server answers; the failure test expects
        // exactly this account name to remain.
        cached.put();
    }

    /**
     * Reads a view's current text by id; it throws if the id is missing from the layout or is not
     * a TextView.
     */
    private static String text(AppActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsFreshProfileAndStoresIt() {
        AppActivity activity = SignedIn.openMyAccount();

        // Waits for the left header subtext to read SAVED, taken as the sign that the fresh
        // profile is on screen, before reading the other fields.
        StandIn.await(() -> text(activity, R.id.leftProfileHeaderSubtext).equals("SAVED"));
        assertEquals("Sam Rivera", text(activity, R.id.name));
        assertEquals("sam@example.com", text(activity, R.id.email));
        assertEquals("(415) 555-0142", text(activity, R.id.phone));
        assertEquals("Harbor Checking ••6021", text(activity, R.id.accountName));
        assertEquals("SAVES", text(activity, R.id.rightProfileHeaderSubtext));
        // Only the currency sign is asserted; the amount itself is not.
        assertTrue(text(activity, R.id.leftProfileHeaderLabel).startsWith("$"));
        // Both the fresh Profile and the header info were written back to storage, and the stored
        // left label equals the one displayed.
        assertEquals("Harbor Checking ••6021", Profile.get().accountName);
        assertEquals(text(activity, R.id.leftProfileHeaderLabel), ProfileHeaderDisplayInfo.get().left.label);
    }

    @Test
    public void failureShowsItsAlertOverTheCachedAccount() {
        // A token the server refuses makes the profile fetch fail.
        Prefs.put(R.string.USER_TOKEN, "digit-co=ended");
        AppActivity activity = SignedIn.openMyAccount();

        assertEquals("Your session has ended. Please log in again.", SignedIn.awaitAlert());
        // The alert shows over the screen while the name and the account name still come from the
        // cached Profile put in setUp.
        assertEquals("Sam Rivera", text(activity, R.id.name));
        assertEquals("Old Checking", text(activity, R.id.accountName));
    }

    @Test
    public void backAndUpFinish() {
        AppActivity back = SignedIn.openMyAccount();
        back.onBackPressed();
        assertTrue(back.isFinishing());

        AppActivity up = SignedIn.openMyAccount();
        // Checked false first, so the later true is known to come from the up click and not from
        // opening the screen.
        assertFalse(up.isFinishing());
        Onboarding.up(up);
        assertTrue(up.isFinishing());
    }

    @Test
    public void signOutEndsTheSessionAndClosesTheReactApp() {
        Intent react = new Intent(RuntimeEnvironment.getApplication(), MainReactActivity.class);
        // A running MainReactActivity is built first so the test can watch it finish when sign-out
        // is pressed in the account screen.
        MainReactActivity reactApp = Robolectric.buildActivity(MainReactActivity.class, react).setup().get();
        AppActivity activity = SignedIn.openMyAccount();
        // The cookie is kept before sign-out clears it, so the server can be probed with it
        // afterwards.
        String cookie = Prefs.getString(R.string.USER_TOKEN);

        SignedIn.click(activity, R.id.signOut);

        StandIn.await(reactApp::isFinishing);
        assertNull(User.get());
        assertNull(Prefs.getString(R.string.USER_ID));
        assertNull(Prefs.getString(R.string.USER_TOKEN));
        // the server ended the session too
        Prefs.put(R.string.USER_TOKEN, cookie);
        // Carries the error out of the Retrofit callback to the await below.
        AtomicReference<RetrofitError> refused = new AtomicReference<>();
        Server.getApi().getSession(new Callback<ApiSessionResponse>() {
            @Override public void success(ApiSessionResponse session, Response response) { }
            @Override public void failure(RetrofitError error) { refused.set(error); }
        });
        StandIn.await(() -> refused.get() != null);
        assertEquals(401, refused.get().getResponse().getStatus());
    }

    @Test
    public void changeBankAndHelpCenterOpenTheirPages() {
        AppActivity activity = SignedIn.openMyAccount();

        // Both links open PolicyActivity inside the app, with the page passed in the link extra.
        SignedIn.click(activity, R.id.bankAccountChangeView);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://savings-app.example/disconnect-checking-account", page.getStringExtra("link"));

        SignedIn.click(activity, R.id.helpCenter);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://help.savings-app.example/hc/en-us", page.getStringExtra("link"));
    }
}
