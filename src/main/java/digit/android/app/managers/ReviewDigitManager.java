/*
 * Decides when to ask the user to review the app in the store, and records how the user answers.
 * Building an instance stores the first-login time in Prefs if none is there yet. A positive
 * interaction shows the dialog only if that time is more than three days old, the user has neither
 * rated nor declined, and at least three days have passed since they chose "remind later". The
 * three answer handlers write the flags and timestamp that these checks read, and each one tracks
 * an analytics event.
 */
package digit.android.app.managers;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;

import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.api.messages.Message;
import digit.android.app.base.util.DigitMarketPage;
import digit.android.app.base.util.Prefs;
import digit.android.app.ui.AppActivity;
import digit.android.app.ui.ReviewDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ReviewDigitManager {

    private final String TAG = getClass().getName();

    public ReviewDigitManager() {
        setInitialDateIfNeeded();
    }

    public void handleDigitResponse(Message message, AppActivity activity) {
        if (message.isPositiveResponse) {
            // The same AppActivity is passed both as the host activity and as the dialog listener.
            // Non-positive messages never lead to a dialog.
            handlePositiveInteraction(activity, activity);
        }
    }

    public void handlePositiveInteraction(Activity activity, ReviewDialogFragment.ReviewDialogListener reviewDialogListener) {
        if (shouldShowReviewDialog()) {
            showReviewDialog(activity, reviewDialogListener);
        }
    }

    /**
     * Setting PREF_RATE_CLICKED makes userHasReviewed true, so the dialog is never shown again.
     * The dialog is dismissed after the store page has been opened.
     */
    public void handlePositiveReviewDialogInteraction(Context context, DialogFragment dialog) {
        DigitMarketPage.openDigitMarketPage(context);
        Prefs.put(R.string.PREF_RATE_CLICKED, true);
        DigitAnalytics.getInstance().track(context, "User Did Opt to Review");
        dialog.dismiss();
    }

    public void handleNeutralReviewDialogInteraction(Context context) {
        // This timestamp restarts the three-day wait in shouldReAskForReview; unlike the positive
        // handler, this method does not dismiss the dialog.
        Prefs.put(R.string.PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
        DigitAnalytics.getInstance().track(context, "User Did Opt to Remind to Review Later");
    }

    public void showReviewDialog(Activity activity, ReviewDialogFragment.ReviewDialogListener reviewDialogListener) {
        // Waits 50 ms on a new Timer thread, then moves back to the UI thread because the fragment
        // must be shown there. Each call starts its own Timer and cancels it once its task has run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(() -> ReviewDialogFragment.showInActivity(activity, reviewDialogListener));
                timer.cancel();
            }
        }, 50);
    }

    public void handleNegativeReviewDialogInteraction(Context context) {
        // This flag is a permanent opt-out, because userHasDeclinedToReview blocks every later
        // check.
        Prefs.put(R.string.PREF_DONT_SHOW_REVIEW_DIALOG_CLICKED, true);
        DigitAnalytics.getInstance().track(context, "User Declined to Review");
    }

    /**
     * The checks run in order, and the first one that fails returns false.
     */
    private boolean shouldShowReviewDialog() {
        if (!appInstalledForRequiredDays()) {
            return false;
        }

        if (userHasReviewed() || userHasDeclinedToReview()) {
            return false;
        }

        if (!shouldReAskForReview()) {
            return false;
        }

        return true;
    }

    private boolean appInstalledForRequiredDays() {
        // For example, at noon on the 10th the cutoff is noon on the 7th, so a first login at
        // 11:00 on the 7th passes.
        int APP_SHOULD_BE_INSTALLED_BEFORE_DAYS_AGO = 3;
        Calendar threeDaysAgo = Calendar.getInstance();
        threeDaysAgo.add(Calendar.DATE, -APP_SHOULD_BE_INSTALLED_BEFORE_DAYS_AGO);
        Date dateThreeDaysAgo = threeDaysAgo.getTime();

        long firstLoginTime = Prefs.getLong(R.string.FIRST_LOGIN_DATE_MS_PREFS_KEY_PROD);
        Date firstLoginDate = new Date(firstLoginTime);

        // before is strict, so a login exactly at the cutoff does not pass yet.
        return firstLoginDate.before(dateThreeDaysAgo);
    }

    private void setInitialDateIfNeeded() {
        long firstLoginTime = Prefs.getLong(R.string.FIRST_LOGIN_DATE_MS_PREFS_KEY_PROD);
        // A value of 0 is treated as unset, so only the first construction with no stored value
        // records a time.
        if (firstLoginTime == 0) {
            Date now = new Date(System.currentTimeMillis());
            Prefs.put(R.string.FIRST_LOGIN_DATE_MS_PREFS_KEY_PROD, now.getTime());
        }
    }

    private boolean userHasReviewed() {
        return Prefs.getBoolean(R.string.PREF_RATE_CLICKED);
    }

    private boolean userHasDeclinedToReview() {
        return Prefs.getBoolean(R.string.PREF_DONT_SHOW_REVIEW_DIALOG_CLICKED);
    }

    private boolean shouldReAskForReview() {
        long reminderTime = Prefs.getLong(R.string.PREF_DATE_REMINDER_PRESSED);
        long millisSinceReminder = System.currentTimeMillis() - reminderTime;
        // Days are truncated, so 71 hours gives 2 (false) and 72 hours gives 3 (true). With no
        // reminder stored (0), the elapsed time spans decades, so the check passes.
        int daysSinceReminder = (int) Math.floor(TimeUnit.MILLISECONDS.toDays(millisSinceReminder));
        return daysSinceReminder >= 3;
    }
}
