/*
 * Checks how Server reads failed requests. A login with a wrong password gets a 400 whose JSON
 * error object has a message under signinKey, and getMessage returns that same message. With the
 * server stopped there is no response body, so getErrorObject returns null and getMessage falls
 * back to the error_network string. failedLogin runs the main looper until the login's failure
 * callback fires.
 */
package digit.android.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.login.ApiLoginRequest;
import digit.android.app.api.login.ApiLoginResponse;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void readsTheFieldErrorOfAFailedLogin() throws JSONException {
        RetrofitError error = failedLogin("sam@example.com", "wrong password");

        assertEquals(400, error.getResponse().getStatus());
        // getMessage is compared with the field read here, so the test holds whatever wording the
        // server sends.
        String message = Server.getErrorObject(error).getString("signinKey");
        assertEquals(message, Server.getMessage(error));
    }

    @Test
    public void fallsBackToTheDefaultMessageWithoutAnErrorBody() {
        // Stopping the server turns even a correct login into a network error with no HTTP
        // response.
        standIn.server.stop();
        RetrofitError error = failedLogin("sam@example.com", "savings123");

        assertNull(Server.getErrorObject(error));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_network), Server.getMessage(error));
    }

    private static RetrofitError failedLogin(String signinKey, String password) {
        AtomicReference<RetrofitError> result = new AtomicReference<>();
        Server.getApi().login(new ApiLoginRequest(signinKey, password), new Callback<ApiLoginResponse>() {
            @Override
            public void success(ApiLoginResponse response, Response raw) {
                // Throwing on success fails the test rather than leaving await to wait for a
                // failure that never comes.
                throw new AssertionError("login succeeded");
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        });
        StandIn.await(() -> result.get() != null);
        return result.get();
    }
}
