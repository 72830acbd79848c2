/*
 * Tests the profile endpoint of CachedApiClient against the local API. rename changes the first
 * name on the server through the plain API, while profile(bust) reads through the cache. A stale
 * name therefore shows the cache answered, and a fresh one shows the server did. The second test
 * round-trips a profile response, header included, through Java serialization. Every helper blocks
 * in StandIn.await until its Retrofit callback has stored a result.
 */
package digit.android.app.api;

import static org.junit.Assert.assertEquals;

import digit.android.app.StandIn;
import digit.android.app.api.common.User;
import digit.android.app.api.profile.ApiProfileResponse;
import digit.android.app.api.users.ApiUsersPutRequest;
import digit.android.app.api.users.ApiUsersPutResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class CachedApiClientTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void profileComesFromTheCacheUntilBusted() {
        User user = StandIn.logIn("sam@example.com", "savings123").user;
        // the response cache outlives a test: an earlier one may have stored this URL's profile
        assertEquals("Sam", profileFirstName(true));

        rename(user, "Samantha");
        // No bust, so the cached profile from the first read answers and the rename isn't seen.
        assertEquals("Sam", profileFirstName(false));
        // The bust makes the next profile call skip the cache even though it passes false.
        CachedApiClient.getInstance().bust(CachedApiClient.CachedEndpoint.PROFILE);
        assertEquals("Samantha", profileFirstName(false));

        // a bust lasts for one request
        rename(user, "Sally");
        // The busted read refreshed the entry to Samantha, so an unbusted read shows it although
        // the server now has Sally; only profile(true) fetches Sally.
        assertEquals("Samantha", profileFirstName(false));
        assertEquals("Sally", profileFirstName(true));
    }

    @Test
    public void profileWithItsHeaderSurvivesJavaSerialization() throws Exception {
        StandIn.logIn("sam@example.com", "savings123");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Fetched with bust true so the serialized object comes from a server answer.
        new ObjectOutputStream(bytes).writeObject(profile(true));

        ApiProfileResponse copy = (ApiProfileResponse) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The left header's sub-text surviving shows the nested header objects were serialized
        // along with the profile.
        assertEquals("SAVED", copy.getProfileHeaderInfo().left.subText);
    }

    private static void rename(User user, String firstName) {
        AtomicReference<ApiUsersPutResponse> renamed = new AtomicReference<>();
        Server.getApi().updateUser(user.id, new ApiUsersPutRequest(firstName, user.lastName, user.email, user.mobileNumber), callback(renamed));
        StandIn.await(() -> renamed.get() != null);
    }

    private static String profileFirstName(boolean bust) {
        return profile(bust).getUser().firstName;
    }

    private static ApiProfileResponse profile(boolean bust) {
        AtomicReference<ApiProfileResponse> profile = new AtomicReference<>();
        CachedApiClient.getInstance().profile(callback(profile), bust);
        StandIn.await(() -> profile.get() != null);
        return profile.get();
    }

    /**
     * One callback for every request type: success stores the body, and failure throws so a failed
     * call fails the test instead of waiting out the timeout.
     */
    private static <T> Callback<T> callback(AtomicReference<T> result) {
        return new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                result.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        };
    }
}
