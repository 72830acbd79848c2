package digit.android.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.Server;
import digit.android.app.api.login.ApiLoginRequest;
import digit.android.app.api.login.ApiLoginResponse;
import digit.android.app.base.util.Prefs;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/** Test set-up: a session with the API stand-in's seeded user, stored as the login screen stores it. */
final class SignedIn {
    static final String EMAIL = "sam@example.com";
    static final String PASSWORD = "savings123";

    static void logIn() {
        AtomicBoolean done = new AtomicBoolean();
        Server.getApi().login(new ApiLoginRequest(EMAIL, PASSWORD), new Callback<ApiLoginResponse>() {
            @Override
            public void success(ApiLoginResponse login, Response response) {
                for (Header header : response.getHeaders()) {
                    if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                        Prefs.put(R.string.USER_TOKEN, header.getValue());
                    }
                }
                login.user.put();
                done.set(true);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError("login failed", error);
            }
        });
        StandIn.await(done::get);
    }

    /** AppActivity as the React side opens the account (fragmentToLoad=profile). */
    static AppActivity openMyAccount() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra(AppActivity.FRAGMENT_TO_LOAD_EXTRA, "profile");
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /** The toolbar's navigation button (up or close). */
    static void clickUp(AppActivity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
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
