/*
 * Logs in through the local API, then runs LogoutManager.logoutUser and waits for its callback. It
 * checks that the stored user, profile, session cookie and user id are gone. The first test then
 * restores the old cookie and expects getSession to get a 401, showing the logout reached the
 * server. The second stops the server first and expects the same local cleanup regardless.
 */
package digit.android.app.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.Server;
import digit.android.app.api.common.Profile;
import digit.android.app.api.common.User;
import digit.android.app.api.session.ApiSessionResponse;
import digit.android.app.base.util.Prefs;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class LogoutManagerTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void logoutEndsTheSessionAndClearsTheUser() {
        StandIn.logIn("sam@example.com", "savings123");
        String sessionCookie = Prefs.getString(R.string.USER_TOKEN);
        // A profile is stored by hand so the test can see logout clear it too.
        Profile profile = new Profile();
        profile.user = User.get().id;
        profile.put();

        logOut();

        assertNull(User.get());
        assertNull(Profile.get());
        assertNull(Prefs.getString(R.string.USER_TOKEN));
        assertNull(Prefs.getString(R.string.USER_ID));
        // the server ended the session: the old cookie no longer works
        Prefs.put(R.string.USER_TOKEN, sessionCookie);
        AtomicReference<RetrofitError> error = new AtomicReference<>();
        // Only failure records anything; a success would leave error null and await would time
        // out.
        Server.getApi().getSession(new Callback<ApiSessionResponse>() {
            @Override
            public void success(ApiSessionResponse response, Response raw) {
            }

            @Override
            public void failure(RetrofitError e) {
                error.set(e);
            }
        });
        StandIn.await(() -> error.get() != null);
        assertEquals(401, error.get().getResponse().getStatus());
    }

    @Test
    public void logoutCleansUpWhenTheServerCannotBeReached() {
        StandIn.logIn("sam@example.com", "savings123");
        // Stopped after login, so the session exists locally but logout's request can't reach the
        // server.
        standIn.server.stop();

        logOut();

        assertNull(User.get());
        assertNull(Prefs.getString(R.string.USER_TOKEN));
        assertNull(Prefs.getString(R.string.USER_ID));
    }

    private static void logOut() {
        AtomicBoolean calledBack = new AtomicBoolean();
        // The runnable given to the constructor is the completion callback; await runs the main
        // looper until it has been called.
        new LogoutManager(() -> calledBack.set(true)).logoutUser(RuntimeEnvironment.getApplication(), true);
        StandIn.await(calledBack::get);
        assertTrue(calledBack.get());
    }
}
