/*
 * Tests the referral screen opened from the account screen. setUp logs in, opens My Account and
 * clicks the referral link, so every test starts on the share controls. share clicks a control,
 * waits for the started intent and unwraps chooser intents. The message text is matched against
 * MESSAGE followed by the LINK pattern and a query for each channel.
 */
package digit.android.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import digit.android.app.R;
import digit.android.app.StandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReferFragmentTest {
    /**
     * Matched literally through Pattern.quote, since it contains a period, which is special in a
     * regular expression.
     */
    private static final String MESSAGE = "I save money automatically with Digit. Join me: ";
    /**
     * A regular expression, not a literal: the dots are escaped, the code is six upper-case hex
     * characters, and via= is left open for each test to add its channel.
     */
    private static final String LINK = "https://app\\.example/r/[0-9A-F]{6}\\?via=";

    @Rule public StandIn standIn = new StandIn();

    private AppActivity activity;

    @Before
    public void setUp() {
        SignedIn.logIn();
        activity = SignedIn.openMyAccount();
        SignedIn.click(activity, R.id.referralLink);
    }

    /** The next intent the screen starts; a chooser's is unwrapped, checking its title. */
    private Intent share(int id, String chooserTitle) {
        // SignedIn.click idles the looper, but the started intent may depend on fetching the link,
        // so it is awaited.
        SignedIn.click(activity, id);
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (chooserTitle == null) return intent;
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals(chooserTitle, intent.getStringExtra(Intent.EXTRA_TITLE));
        // The share intent itself is the one wrapped in the chooser's EXTRA_INTENT.
        return intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertMessage(String query, Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // String.matches must cover the whole text, so nothing may follow the query; the text
        // doubles as the failure message.
        assertTrue(text, text.matches(java.util.regex.Pattern.quote(MESSAGE) + LINK + query));
    }

    @Test
    public void sharesCopiesAndCloses() {
        // Every channel tags the link with its via value; all but other also add returning=1.
        Intent twitter = share(R.id.shareTwitter, null);
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals("com.twitter.android", twitter.getPackage());
        assertMessage("twitter&returning=1", twitter);

        Intent mail = share(R.id.shareMail, "Send e-mail");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Check out Digit", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertMessage("email&returning=1", mail);

        Intent sms = share(R.id.shareTextMessage, null);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertMessage("sms&returning=1", sms);

        SignedIn.click(activity, R.id.copyLink);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clipboard holds the bare link without MESSAGE in front.
        assertTrue(copied, copied.matches(LINK + "copied&returning=1"));
        assertEquals("Link copied to clipboard", ShadowToast.getTextOfLatestToast());

        Intent other = share(R.id.otherApps, "Share using");
        assertEquals(Intent.ACTION_SEND, other.getAction());
        assertMessage("other", other);

        SignedIn.click(activity, R.id.closeButtonContainer);
        assertNull(activity.findViewById(R.id.shareTwitter));
    }

    @Test
    public void fetchedAndStoredLinksAreTheSame() {
        // The first share fetches the link and the second is expected to reuse the stored one;
        // both must give the same text.
        String fetched = share(R.id.shareTwitter, null).getStringExtra(Intent.EXTRA_TEXT);
        String stored = share(R.id.shareTwitter, null).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals(fetched, stored);
    }

    @Test
    public void fetchFailureShowsAnAlert() {
        // With the server stopped the link fetch fails, so an alert shows and no share intent may
        // be started.
        standIn.server.stop();
        SignedIn.click(activity, R.id.shareMail);
        assertEquals(activity.getString(R.string.error_network), SignedIn.awaitAlert());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
