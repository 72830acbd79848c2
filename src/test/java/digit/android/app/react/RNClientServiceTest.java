/*
 * Shows that a session cookie passed in from JavaScript through RNClientService.setUserToken is
 * the cookie sent on the next API call. The test logs in, copies the stored USER_TOKEN and clears
 * the preference. It then hands the copy back through the module and expects getSession to return
 * the logged-in user's id.
 */
package digit.android.app.react;

import static org.junit.Assert.assertEquals;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.Server;
import digit.android.app.api.session.ApiSessionResponse;
import digit.android.app.base.util.Prefs;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class RNClientServiceTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void tokenFromJsIsTheNextCallsCookie() {
        String userId = StandIn.logIn("sam@example.com", "savings123").user.id;
        String sessionCookie = Prefs.getString(R.string.USER_TOKEN);
        // With the preference cleared, the only way the cookie can come back is through
        // setUserToken.
        Prefs.put(R.string.USER_TOKEN, null);

        ReactBridge.module(ReactBridge.start(), RNClientService.class).setUserToken(sessionCookie);

        // Holds either the user id or the RetrofitError, so the wait ends on a failure too and the
        // assertion then shows the error instead of timing out.
        AtomicReference<Object> result = new AtomicReference<>();
        Server.getApi().getSession(new Callback<ApiSessionResponse>() {
            @Override
            public void success(ApiSessionResponse response, Response raw) {
                result.set(response.user.id);
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        });
        StandIn.await(() -> result.get() != null);
        assertEquals(userId, result.get());
    }
}
