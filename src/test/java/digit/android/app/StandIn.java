package digit.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apistandin.ApiStandIn;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Runs the API stand-in on this machine for a test and points the app's hosts at it.
 */
public class StandIn extends ExternalResource {
    public ApiStandIn server;
    /** One port for the whole run: the app builds its caching client once (CachedApiClient). */
    private static int port;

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
