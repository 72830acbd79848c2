package digit.android.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import digit.android.app.R;
import digit.android.app.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test set-up: the API stand-in's seeded user logged in, and the account screens' controls. */
final class SignedIn {
    static final String EMAIL = "sam@example.com";
    static final String PASSWORD = "savings123";

    static void logIn() {
        StandIn.logIn(EMAIL, PASSWORD);
    }

    /** AppActivity as the React side opens the account (fragmentToLoad=profile). */
    static AppActivity openMyAccount() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra(AppActivity.FRAGMENT_TO_LOAD_EXTRA, "profile");
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /** The message of the next alert (the "Loading..." dialog is one too, and is skipped). */
    static String awaitAlert() {
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof DigitProgessDialog));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void click(AppActivity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
