package digit.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apistandin.ApiStandIn;

import digit.android.app.api.Server;
import digit.android.app.api.login.ApiLoginRequest;
import digit.android.app.api.login.ApiLoginResponse;
import digit.android.app.base.util.Prefs;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * Runs a fresh API stand-in on this machine for a test and points the app's hosts at it. The port
 * stays the same for the whole run: some clients (CachedApiClient) keep the URL they were built with.
 */
public class StandIn extends ExternalResource {
    private static int port;
    public ApiStandIn server;

    @Override
    protected void before() {
        server = ApiStandIn.start(port);
        port = server.port();
        System.setProperty("digit.api.host", server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("digit.api.host");
        server.stop();
    }

    /**
     * Logs in as the app does (LoginFragment): keeps the session cookie and the user.
     */
    public static ApiLoginResponse logIn(String signinKey, String password) {
        AtomicReference<ApiLoginResponse> result = new AtomicReference<>();
        Server.getApi().login(new ApiLoginRequest(signinKey, password), new Callback<ApiLoginResponse>() {
            @Override
            public void success(ApiLoginResponse response, Response raw) {
                keepSessionCookie(raw);
                response.user.put();
                result.set(response);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError("login failed: " + error);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }

    /**
     * Stores the session cookie of a login or sign-up answer as the app does.
     */
    public static void keepSessionCookie(Response response) {
        for (Header header : response.getHeaders()) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName()) && header.getValue().startsWith("digit-co=")) {
                Prefs.put(R.string.USER_TOKEN, header.getValue());
            }
        }
    }

    /**
     * Retrofit answers on its own threads and posts the callback to the main looper: runs the
     * main looper until the condition holds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the API stand-in");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
