/*
 * Tests the terms takeover screen, TakeoverWebviewFragment, in two ways: a real login for a user
 * whose login answer carries a takeover, and direct calls to WebviewTakeoverManager with
 * hand-built WebviewTakeover objects. Acceptance by the page is simulated by passing requests to
 * the WebView client's shouldInterceptRequest, and the tests then check which screen remains.
 * Showing the takeover is followed by advancing the looper clock before screens are read.
 */
package digit.android.app.ui;

import static digit.android.app.ui.Onboarding.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import android.widget.EditText;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.common.User;
import digit.android.app.api.common.WebviewTakeover;
import digit.android.app.managers.WebviewTakeoverManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The terms takeover that LoginFragment shows after a login whose response carries one.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeoverWebviewFragmentTest {
    @Rule public StandIn standIn = new StandIn();

    @Test
    public void loginWithNewTermsShowsThemUntilThePageAcceptsThem() throws Exception {
        // Clears the cached user so the await ends only once this login has stored one.
        User.clear();
        AppActivity activity = Onboarding.start("login");
        ((EditText) activity.findViewById(R.id.email)).setText("alex@example.com");
        ((EditText) activity.findViewById(R.id.password)).setText("savings123");
        Onboarding.click(activity.findViewById(R.id.signInButton));
        StandIn.await(() -> User.get() != null);
        // Advancing the looper clock by 300 ms runs tasks posted with a delay, which a plain idle
        // leaves pending, so a delayed takeover has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertTrue(screen(activity) instanceof TakeoverWebviewFragment);
        assertEquals("Our terms have changed", ((TextView) activity.findViewById(R.id.takeover_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.takeover_webview);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The terms page comes from the StandIn server, so its URL starts with that server's base
        // URL.
        assertTrue(page.startsWith(standIn.server.baseUrl() + "/terms/"));

        // the page's accept button posts its form
        HttpURLConnection accept = (HttpURLConnection) new URL(page).openConnection();
        accept.setRequestMethod("POST");
        // The direct POST records the acceptance on the server, which the login at the end checks;
        // the intercept call that follows tells the screen.
        assertEquals(200, accept.getResponseCode());
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("POST", page));
        // back to where the login routed: the connect-bank screen, which opens Plaid Link
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof PlaidLinkFragment);
        // A second login must now return no takeover, showing that the acceptance was kept.
        assertNull(StandIn.logIn("alex@example.com", "savings123").webviewTakeover);
    }

    /**
     * Builds a takeover with fixed title and URLs; only force changes between the cases.
     */
    private static WebviewTakeover takeover(boolean force) {
        WebviewTakeover takeover = new WebviewTakeover();
        takeover.title = "Updated terms";
        takeover.urlToVisit = "https://app.example/terms/updated";
        takeover.successPostUrl = "https://app.example/terms/accepted";
        takeover.force = force;
        return takeover;
    }

    private static void showAfterLogin(AppActivity activity, WebviewTakeover takeover) {
        WebviewTakeoverManager.getInstance().showUpdatedTermsOfServiceIfNeeded(takeover, activity);
        // Same 300 ms advance as after a login, so any display has run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * A minimal request for shouldInterceptRequest in which only method and URL vary: a main-frame
     * request with a gesture, not a redirect, with no headers.
     */
    private static WebResourceRequest request(String method, String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void onlyAForcedTakeoverShowsAndOnlyAPostToItsSuccessUrlClosesIt() {
        AppActivity activity = Onboarding.start("login");
        showAfterLogin(activity, takeover(false));
        // An unforced takeover leaves the login screen in place.
        assertTrue(screen(activity) instanceof LoginFragment);

        showAfterLogin(activity, takeover(true));
        assertTrue(screen(activity) instanceof TakeoverWebviewFragment);
        assertEquals("Updated terms", ((TextView) activity.findViewById(R.id.takeover_title)).getText().toString());
        WebView webView = activity.findViewById(R.id.takeover_webview);
        assertEquals("https://app.example/terms/updated", shadowOf(webView).getLastLoadedUrl());

        // Back is pressed while the takeover shows; the assert below expects it to stay.
        activity.onBackPressed();
        // A GET to the success URL does not close the takeover; only the POST below does.
        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("GET", "https://app.example/terms/accepted"));
        assertTrue(screen(activity) instanceof TakeoverWebviewFragment);

        shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request("POST", "https://app.example/terms/accepted"));
        assertTrue(screen(activity) instanceof LoginFragment);
    }
}
