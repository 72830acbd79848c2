/*
 * Checks that RNIterableService.handleCustomAction acts on "changeToDaily" and declines another
 * action name. For "changeToDaily" the promise resolves true, and the logged-in user's balance
 * frequency on the StandIn server becomes daily. The test polls the server's session JSON until it
 * shows that. "openSavings" resolves false.
 */
package digit.android.app.react;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.base.util.Prefs;
import digit.android.app.react.ReactBridge.JsPromise;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RNIterableServiceTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void customActionChangesTheBalanceFrequency() {
        StandIn.logIn("sam@example.com", "savings123");
        RNIterableService iterable = ReactBridge.module(ReactBridge.start(), RNIterableService.class);

        JsPromise daily = new JsPromise();
        iterable.handleCustomAction("changeToDaily", daily);
        assertEquals(true, daily.value);
        // The server side of the change may land after the promise resolves, so the session is
        // polled until it shows daily.
        StandIn.await(() -> sessionJson().contains("\"balanceFrequency\":\"daily\""));

        JsPromise other = new JsPromise();
        iterable.handleCustomAction("openSavings", other);
        assertEquals(false, other.value);
    }

    /** The server's view of the logged-in user. */
    private String sessionJson() {
        try {
            // Reads the session with the cookie the app stored at login, so the body describes
            // that user.
            HttpURLConnection connection = (HttpURLConnection) new URL(standIn.server.baseUrl() + "/api/v1/sessions.json").openConnection();
            connection.setRequestProperty("authorization", "Bearer test");
            connection.setRequestProperty("Cookie", Prefs.getString(R.string.USER_TOKEN));
            try (InputStream body = connection.getInputStream()) {
                return new String(body.readAllBytes(), UTF_8);
            }
        } catch (IOException e) {
            // The IOException is rethrown unchecked so sessionJson can be called inside the await
            // lambda, which cannot throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }
}
