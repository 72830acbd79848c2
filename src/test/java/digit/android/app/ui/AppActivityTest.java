/*
 * Covers two AppActivity lifecycle paths: a launch with no fragment extra, and an activity
 * recreated while a dialog fragment is showing. The first must record the install time and pass
 * straight to MainReactActivity with the loading-dialog extra. The second must keep the restored
 * dialog's button working.
 */
package digit.android.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;

import digit.android.app.R;
import digit.android.app.base.util.Prefs;
import digit.android.app.react.MainReactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launchWithoutExtraHandsOverToReactApp() {
        // Only create runs, yet the hand-over and the finish must already have happened.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
        AppActivity activity = controller.get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainReactActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(MainReactActivity.SHOW_LOADING_DIALOG_INTENT_EXTRA_KEY, false));
        assertTrue(activity.isFinishing());
        // The first-install time is stored on this launch, so any value above zero shows it was
        // written.
        assertTrue(Prefs.getLong(R.string.FIRST_INSTALL_DATE_MS_PREFS_KEY) > 0);
    }

    @Test
    public void theReviewPromptRestoredWithTheRecreatedActivityStillAnswers() {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra(AppActivity.FRAGMENT_TO_LOAD_EXTRA, "login");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, login).setup();
        ReviewDialogFragment.showInActivity(controller.get(), controller.get());
        Onboarding.idle();
        // recreate destroys the activity and builds a new one from saved state. The dialog is
        // therefore looked up again by its tag in the new fragment manager, not kept as a
        // reference.
        controller.recreate();
        Onboarding.idle();

        DialogFragment prompt = (DialogFragment) controller.get().getFragmentManager()
                .findFragmentByTag(ReviewDialogFragment.REVIEW_DIALOG_FRAGMENT_TAG);
        // The negative button of the restored dialog must still write its preference.
        Onboarding.click(prompt.getDialog().findViewById(R.id.review_negative_button));
        assertTrue(Prefs.getBoolean(R.string.PREF_DONT_SHOW_REVIEW_DIALOG_CLICKED));
    }
}
