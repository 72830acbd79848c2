/*
 * Tests the bank-connect step shown in PlaidLinkFragment's WebView. Before each test,
 * BankLinking.userChoosingBank and connectScreen set up the activity the test uses. Messages from
 * the Link page are fed in through plaidLinkSends or connected. The tests check the options in the
 * loaded URL, the events tracked, and where each outcome leads: the React app, the bank form flow,
 * the connect screen, or an alert. A separate test checks that recreating the activity keeps a
 * single Link screen.
 */
package digit.android.app.ui;

import static digit.android.app.ui.BankLinking.alert;
import static digit.android.app.ui.BankLinking.connectScreen;
import static digit.android.app.ui.BankLinking.connected;
import static digit.android.app.ui.BankLinking.idle;
import static digit.android.app.ui.BankLinking.message;
import static digit.android.app.ui.BankLinking.plaidLinkSends;
import static digit.android.app.ui.BankLinking.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.segment.analytics.integrations.TrackPayload;

import digit.android.app.AppState;
import digit.android.app.StandIn;
import digit.android.app.api.common.User;
import digit.android.app.react.MainReactActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlaidLinkFragmentTest {
    @Rule public StandIn standIn = new StandIn();

    private AppActivity activity;

    @Before
    public void showConnectScreen() {
        BankLinking.userChoosingBank(standIn);
        activity = connectScreen();
    }

    @Test
    public void loadsPlaidLinkWithItsOptionsAndTracksEachEvent() throws Exception {
        assertTrue(shown(activity) instanceof PlaidLinkFragment);
        // Parses the URL the WebView last loaded so each query option can be checked on its own.
        Uri page = Uri.parse(shadowOf(((PlaidLinkFragment) shown(activity)).plaidWebview).getLastLoadedUrl());
        // clearQuery leaves scheme, host and path, so the base page is compared apart from its
        // parameters.
        assertEquals("https://cdn.plaid.com/link/v2/stable/link.html", page.buildUpon().clearQuery().toString());
        assertEquals("true", page.getQueryParameter("isWebview"));
        assertEquals("transactions", page.getQueryParameter("product"));
        assertEquals("v2", page.getQueryParameter("apiVersion"));
        assertEquals("production", page.getQueryParameter("env"));
        assertEquals("checking", page.getQueryParameter("linkCustomizationName"));
        // baseUrl must be absent: getQueryParameter returns null only for a missing key and an
        // empty string for an empty one.
        assertNull(page.getQueryParameter("baseUrl"));

        // The list is fetched before the event is sent and then awaited to become non-empty, so
        // the test expects it to grow as events are tracked.
        List<TrackPayload> events = BankLinking.trackedEvents();
        // An event message becomes a tracked event named after event_name that carries
        // institution_id and the operating system; the screen stays on Link.
        plaidLinkSends(activity, "plaidlink://event?event_name=SELECT_INSTITUTION&institution_id=ins_102&view_name=SELECT");
        StandIn.await(() -> !events.isEmpty());
        assertEquals("Plaid Link SELECT_INSTITUTION", events.get(0).event());
        assertEquals("ins_102", events.get(0).properties().getString("institution_id"));
        assertEquals("android", events.get(0).properties().getString("operating_system"));
        assertTrue(shown(activity) instanceof PlaidLinkFragment);
    }

    @Test
    public void completeLinkStoresUserAndHandsOverToReactApp() {
        // ins_101 is expected to complete signup. peekNextStartedActivity leaves the intent in
        // place, so getNextStartedActivity below can still read it.
        connected(activity, "ins_101");
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("completed", User.get().signupState);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainReactActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void incompleteLinkOpensBankFormFlow() {
        // ins_102 is expected to need more input, so the bank form flow opens and is told to skip
        // its loading animation.
        connected(activity, "ins_102");
        StandIn.await(() -> shown(activity) instanceof BankFormFlowFragment);
        assertTrue(((BankFormFlowFragment) shown(activity)).getArguments().getBoolean("skip_loading_animation"));
    }

    @Test
    public void exitReturnsToConnectScreenWhoseButtonOpensPlaidLinkAgain() {
        plaidLinkSends(activity, "plaidlink://exit?exit_status=requires_credentials");
        assertTrue(shown(activity) instanceof ConnectAccountFragment);
        // a second press before the first has run adds nothing more
        ((ConnectAccountFragment) shown(activity)).continueConnectCheckingButton.performClick();
        ((ConnectAccountFragment) shown(activity)).continueConnectCheckingButton.performClick();
        // The two clicks only run once the looper idles; a back stack count of 1 shows the second
        // press added no duplicate PlaidLinkFragment.
        idle();
        assertTrue(shown(activity) instanceof PlaidLinkFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aRotationKeepsTheOnePlaidLinkScreen() {
        // Built without the connect intent; AppState.set on this activity chooses the Plaid Link
        // step instead.
        ActivityController<AppActivity> rotated = Robolectric.buildActivity(AppActivity.class).setup();
        AppState.set(rotated.get(), AppState.PLAID_LINK_CONNECT);
        idle();
        // recreate stands in for a rotation; afterwards exactly one PlaidLinkFragment must be
        // shown, not a restored one plus a newly added one.
        rotated.recreate();
        idle();
        assertTrue(shown(rotated.get()) instanceof PlaidLinkFragment);
        assertEquals(1, rotated.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void failedLinkShowsItsAlertAndReturnsToConnectScreen() {
        // ins_999 is expected to fail linking and to produce an alert carrying its message.
        connected(activity, "ins_999");
        StandIn.await(() -> alert() != null);
        assertEquals("We can't connect to that bank yet.", message(alert()));
        // Idles so the dismissal and the fragment change that follow the alert have run before
        // asserting.
        idle();
        assertFalse(activity.progressDialog.isShowing());
        assertTrue(shown(activity) instanceof ConnectAccountFragment);
    }
}
