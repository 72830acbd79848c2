/*
 * Checks when ReviewDigitManager shows its review dialog after a positive chat interaction, by
 * shifting dates stored in Prefs instead of waiting. Right after first login the dialog stays
 * away, and four days later it shows. Remind-later holds it off until three days pass, and
 * declining stops it even a month on. It reuses ChatFragmentTest's sign-in and chat helpers and
 * closes the chat after each test. promptShows polls the fragment manager for the dialog's tag,
 * and click presses a dialog button and waits for the dialog to go.
 */
package digit.android.app.managers;

import static digit.android.app.ui.chat.ChatFragmentTest.openChat;
import static digit.android.app.ui.chat.ChatFragmentTest.signIn;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.base.util.Prefs;
import digit.android.app.ui.AppActivity;
import digit.android.app.ui.chat.ChatFragmentTest;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReviewDigitManagerTest {
    private static final String TAG = "ReviewDialogFragment";
    @Rule public StandIn standIn = new StandIn();

    @After
    public void tearDown() {
        ChatFragmentTest.closeChat();
    }

    @Test
    public void thePromptWaitsThreeDaysAfterFirstLoginAndAfterRemindLaterAndNeverReturnsOnceDeclined() {
        signIn(standIn);
        AppActivity activity = (AppActivity) openChat().getActivity();
        assertFalse(promptShows(activity));

        // Backdating first login by four days moves it past the three-day wait.
        Prefs.put(R.string.FIRST_LOGIN_DATE_MS_PREFS_KEY_PROD, daysAgo(4));
        assertTrue(promptShows(activity));
        click(activity, R.id.review_neutral_button);
        // Remind later stores the press time; being later than a day ago shows it was stored just
        // now.
        assertTrue(Prefs.getLong(R.string.PREF_DATE_REMINDER_PRESSED) > daysAgo(1));
        assertFalse(promptShows(activity));

        // Backdating the remind press by three days ends its wait.
        Prefs.put(R.string.PREF_DATE_REMINDER_PRESSED, daysAgo(3));
        assertTrue(promptShows(activity));
        click(activity, R.id.review_negative_button);
        assertTrue(Prefs.getBoolean(R.string.PREF_DONT_SHOW_REVIEW_DIALOG_CLICKED));
        // Even a reminder a month old doesn't bring the prompt back once the don't-show flag is
        // set.
        Prefs.put(R.string.PREF_DATE_REMINDER_PRESSED, daysAgo(30));
        assertFalse(promptShows(activity));
    }

    private static long daysAgo(int days) {
        return System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
    }

    /** A positive reply as the chat hands it on; the dialog comes 50 ms later, if at all. */
    private static boolean promptShows(AppActivity activity) {
        activity.getReviewDigitManager().handlePositiveInteraction(activity, activity);
        // The wait ends as soon as the dialog appears or after 500 ms, well past its delay, and
        // the answer is read from the fragment manager either way.
        long end = System.currentTimeMillis() + 500;
        StandIn.await(() -> activity.getFragmentManager().findFragmentByTag(TAG) != null
                || System.currentTimeMillis() > end);
        return activity.getFragmentManager().findFragmentByTag(TAG) != null;
    }

    private static void click(AppActivity activity, int button) {
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag(TAG)).getDialog().findViewById(button).performClick();
        StandIn.await(() -> activity.getFragmentManager().findFragmentByTag(TAG) == null);
    }
}
