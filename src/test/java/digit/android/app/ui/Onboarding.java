package digit.android.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.Server;
import digit.android.app.api.common.User;
import digit.android.app.api.signup.ApiSignUpRequest;
import digit.android.app.api.signup.ApiSignUpResponse;
import digit.android.app.base.util.Prefs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Set-up shared by the onboarding screen tests.
 */
final class Onboarding {
    static final String SEEDED_NUMBER = "4155550142";   // the stand-in's seeded user (completed)

    /** AppActivity as the React side starts it, with the fragmentToLoad extra. */
    static AppActivity start(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtras(extras);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static AppActivity start(String fragmentToLoad) {
        return start(new Intent().putExtra(AppActivity.FRAGMENT_TO_LOAD_EXTRA, fragmentToLoad));
    }

    static Fragment screen(AppActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks and lets the debouncing listener enable clicks again. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Clicks the up arrow of the screen's toolbar. */
    static void up(AppActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new user on the stand-in, signed up through the app's Api and stored as SignUp stores it. */
    static User signUp(String mobileNumber) {
        AtomicBoolean done = new AtomicBoolean();
        Prefs.put(R.string.USER_TOKEN, null);
        Server.getApi().signUp(new ApiSignUpRequest(mobileNumber, "password123"), new Callback<ApiSignUpResponse>() {
            @Override
            public void success(ApiSignUpResponse body, Response response) {
                StandIn.keepSessionCookie(response);
                Prefs.put(R.string.USER_ID, body.user.id);
                body.user.put();
                done.set(true);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError("sign-up failed", error);
            }
        });
        StandIn.await(done::get);
        Prefs.put(R.string.FROM_APP_STATE, false);
        return User.get();
    }

    /** The six digits of the last code the stand-in texted to the number. */
    static String code(StandIn standIn, String mobileNumber) {
        return standIn.server.lastSms(mobileNumber).replaceAll(".*?(\\d{6}).*", "$1");
    }
}
