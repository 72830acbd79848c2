/*
 * Runs MainReactActivity under Robolectric and checks the React root view's module name and its
 * launch props built from the stored session cookie. It checks that ReactBridge.start puts the
 * cookie into the WebView cookie manager while a splash dialog shows. It also checks how back is
 * handled and that a local log-out broadcast finishes the activity. All tests after the first get
 * their activity from ReactBridge.start.
 */
package digit.android.app.react;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import digit.android.app.R;
import digit.android.app.base.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainReactActivityTest {
    @Test
    public void runsMainReactAppWithInitialProps() {
        // The stored token is a full Set-Cookie value; the props pass it unchanged, while the
        // cookie manager ends up holding only the name=value part.
        Prefs.put(R.string.USER_TOKEN, "digit-co=abc; Path=/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainReactActivity.class)
                .putExtra(MainReactActivity.SHOW_LOADING_DIALOG_INTENT_EXTRA_KEY, true);

        MainReactActivity activity = Robolectric.buildActivity(MainReactActivity.class, intent).setup().get();

        assertEquals("MainReactApp", activity.mReactRootView.getJSModuleName());
        Bundle props = activity.mReactRootView.getAppProperties();
        assertEquals("digit-co=abc; Path=/", props.getBundle("appInfo").getString("userToken"));
        // unifiedApp and appSource sit in separate appInfo and clientInfo bundles of the props.
        assertFalse(props.getBundle("appInfo").getBoolean("unifiedApp"));
        assertEquals("ANDROID", props.getBundle("clientInfo").getString("appSource"));
    }

    @Test
    public void sessionCookieReachesReactNativeBehindTheSplashScreen() {
        Prefs.put(R.string.USER_TOKEN, "digit-co=abc; Path=/");

        ReactBridge.start();

        // The latest dialog is the splash shown while React Native starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("digit-co=abc", CookieManager.getInstance().getCookie("https://api.company.example/"));
    }

    @Test
    public void backClosesANativeScreenFirstThenLeavesTheAppRunning() {
        MainReactActivity activity = ReactBridge.start();
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "native").addToBackStack(null).commit();
        // Idling runs the commit so the back stack holds one entry before back is pressed.
        shadowOf(getMainLooper()).idle();

        // The first back pops only the native fragment and leaves the task in front.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        activity.onBackPressed();
        // With the back stack empty, back moves the task to the background instead of finishing
        // the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutBroadcastFinishesIt() {
        MainReactActivity activity = ReactBridge.start();

        // Sent through LocalBroadcastManager; the idle delivers it on the main looper before
        // isFinishing is read.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.digit.LOG_OUT"));
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
