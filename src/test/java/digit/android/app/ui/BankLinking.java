package digit.android.app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.segment.analytics.Analytics;
import com.segment.analytics.integrations.TrackPayload;

import digit.android.app.AppState;
import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.ConfirmPhoneNumber.ApiConfirmPhoneNumberRequest;
import digit.android.app.api.ConfirmPhoneNumber.ApiConfirmPhoneNumberResponse;
import digit.android.app.api.Server;
import digit.android.app.api.accounts.PlaidLinkAddAccountRequest;
import digit.android.app.api.banks.ApiBankResponse;
import digit.android.app.api.common.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Steps the bank tests share: a user who has confirmed a mobile number, the connect screen, and
 * Plaid Link's part (its page reports to the app through plaidlink:// URLs).
 */
final class BankLinking {
    /**
     * The number signUp registers and the confirmation code is looked up for. Both calls must use
     * the same value.
     */
    static final String MOBILE_NUMBER = "4155550123";

    /** Signs up and confirms the number through the app's Api, as the onboarding screens do. */
    static void userChoosingBank(StandIn standIn) {
        Onboarding.signUp(MOBILE_NUMBER);
        // Fetches the code StandIn issued for this number and confirms it. put() stores the
        // returned user, so User.get() reflects the new signupState.
        BankLinking.<ApiConfirmPhoneNumberResponse>call(cb -> Server.getApi()
                .confirmMobileNumber(User.get().id, new ApiConfirmPhoneNumberRequest(Onboarding.code(standIn, MOBILE_NUMBER)), cb)).user.put();
        assertTrue("selectingBank".equals(User.get().signupState));
    }

    /** The bank link Plaid Link started, posted through the Api as PlaidLinkFragment posts it. */
    static void linkStarted(String institutionId) {
        // The same public token that connected() sends in its URL, so both ways of starting a link
        // describe the same Plaid session.
        BankLinking.<ApiBankResponse>call(cb -> Server.getApi().postAccountPlaidLink(
                new PlaidLinkAddAccountRequest("public-sandbox-7f3a", institutionId, "v2"), cb));
    }

    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<Callback<T>> request) {
        // An AtomicReference lets the callback thread publish its result to the waiting test
        // thread.
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void success(T body, Response response) {
                result.set(body);
            }

            @Override
            public void failure(RetrofitError error) {
                result.set(error);
            }
        });
        // The wait ends only when a body or an error has been set. A success with a null body does
        // not end it.
        StandIn.await(() -> result.get() != null);
        if (result.get() instanceof RetrofitError) {
            // Turns an Api failure into a test failure that carries the RetrofitError.
            throw new AssertionError(result.get());
        }
        return (T) result.get();
    }

    /** AppActivity (whose plain launch hands over to the React app) showing PLAID_LINK_CONNECT. */
    static AppActivity connectScreen() {
        // setup() runs the activity through create, start and resume. A plain launch starts the
        // React app.
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Takes that React launch off the started-activity queue, so later checks of
        // getNextStartedActivity only see activities started after this point.
        shadowOf(activity).getNextStartedActivity();
        AppState.set(activity, AppState.PLAID_LINK_CONNECT);
        idle();
        return activity;
    }

    /** Plaid Link's page navigating to a plaidlink:// URL. */
    static void plaidLinkSends(AppActivity activity, String url) {
        WebView webView = ((PlaidLinkFragment) shown(activity)).plaidWebview;
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        idle();
    }

    static void connected(AppActivity activity, String institutionId) {
        plaidLinkSends(activity, "plaidlink://connected?public_token=public-sandbox-7f3a&institution_id="
                + institutionId + "&institution_name=Bank");
    }

    /** The latest alert, leaving out the progress dialog (also an AlertDialog). */
    static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so a showing progress dialog would otherwise be
        // returned as the latest alert. In that case this returns null.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    static String message(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    static Object shown(AppActivity activity) {
        // Returns null when nothing is in the container, and callers that cast the result expect a
        // specific fragment type.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void idle() {
        // Runs only the tasks due now. Tests that need timers, such as polling, advance the clock
        // with idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Events the app tracks from now on (recorded, not sent). */
    static List<TrackPayload> trackedEvents() throws Exception {
        List<TrackPayload> events = Collections.synchronizedList(new ArrayList<>());
        // Both are private static fields of DigitAnalytics, reached by reflection so a test can
        // install its own client.
        Field segment = DigitAnalytics.class.getDeclaredField("segment");
        Field segmentContext = DigitAnalytics.class.getDeclaredField("segmentContext");
        segment.setAccessible(true);
        segmentContext.setAccessible(true);
        if (segment.get(null) != null) {
            ((Analytics) segment.get(null)).shutdown();
        }
        // System.nanoTime gives each client built here a tag of its own.
        segmentContext.set(null, RuntimeEnvironment.getApplication());
        segment.set(null, new Analytics.Builder(RuntimeEnvironment.getApplication(), "test")
                .tag("test-" + System.nanoTime())
                .middleware(chain -> {
                    // The middleware never calls proceed on the chain, so every payload stops
                    // here. Only track payloads are kept.
                    if (chain.payload() instanceof TrackPayload) {
                        events.add((TrackPayload) chain.payload());
                    }
                })
                .build());
        return events;
    }
}
