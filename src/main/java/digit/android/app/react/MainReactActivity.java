/*
 * Hosts the React Native app in this activity and wires the Android lifecycle, back button, menu
 * key, activity results and deep links into the shared ReactInstanceManager. In onCreate the React
 * app starts only in production builds, or once overlay permission is already granted. Until then
 * mReactInstanceManager stays null, and every React call below is guarded by a null check. When
 * the React context is ready, onReactContextInitialized forwards the stored user token as a
 * cookie. A local "com.digit.LOG_OUT" broadcast finishes the activity, and the receiver is
 * unregistered in onDestroy.
 */
package digit.android.app.react;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import digit.android.app.AppApplication;
import digit.android.app.BuildConfig;
import digit.android.app.R;
import digit.android.app.api.Deobfuscator;
import digit.android.app.api.common.ClientInfo;
import digit.android.app.base.util.Prefs;
import digit.android.app.ui.DigitProgessDialog;

import io.branch.rnbranch.RNBranchModule;

import java.util.HashMap;
import java.util.Map;

import org.devio.rn.splashscreen.SplashScreen;

public class MainReactActivity extends ReactActivity implements DefaultHardwareBackBtnHandler, ReactInstanceManager.ReactInstanceEventListener {
    /**
     * Request code for the overlay settings screen; onActivityResult compares against it to
     * recognise that screen's result.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 1234;
    public static String SHOW_LOADING_DIALOG_INTENT_EXTRA_KEY = "SHOW_LOADING_SCREEN";

    ReactRootView mReactRootView;
    DigitProgessDialog progressDialog;
    /**
     * Taken from the application's ReactNativeHost, so the manager is shared rather than owned by
     * this activity; null whenever onCreate skipped React startup.
     */
    public ReactInstanceManager mReactInstanceManager;

    // Finishes this activity when the user logs out
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SplashScreen.show(this, R.style.SplashScreenTheme, false);
        // Passes null instead of savedInstanceState, so the superclass never receives saved
        // instance state.
        super.onCreate(null);

        // Register callback for logout which kills the react app from the backstack if the user logs out
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("com.digit.LOG_OUT"));

        // Initializing custom react-native root view that is needed to enable gesture
        // handler interactions
        mReactRootView = new RNGestureHandlerEnabledRootView(this);

        // Outside production the app only starts once overlay permission is granted
        if (BuildConfig.PROD_ENV || requestOverlayPermissions()) {
            mReactInstanceManager = ((AppApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
            // Registering after assignment guarantees mReactInstanceManager is non-null whenever
            // onReactContextInitialized runs; onDestroy removes the listener.
            mReactInstanceManager.addReactInstanceEventListener(this);

            // "MainReactApp" must match the component name registered on the JavaScript side; the
            // bundle from getInitialScreenProps becomes its initial props.
            mReactRootView.startReactApplication(mReactInstanceManager, "MainReactApp", getInitialScreenProps());

            setContentView(mReactRootView);
            progressDialog = DigitProgessDialog.loadingDialog(this);
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JavaScript does not consume a back press; the task goes to
        // the background instead of the activity finishing.
        moveTaskToBack(true);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Outside production the menu key opens the React Native developer menu, and returning
        // true consumes the key.
        if (!BuildConfig.PROD_ENV && keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; skipping it would keep a reference to this
        // finished activity in LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.removeReactInstanceEventListener(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start with the launching intent's data URI, so a deep link in that intent
        // reaches Branch.
        RNBranchModule.initSession(getIntent().getData(), this);

        // end-to-end test
        e2eIngressIntent(getIntent());
    }

    private void e2eIngressIntent(Intent intent) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RNBranchModule.onNewIntent(intent);

        // end-to-end test
        e2eIngressIntent(intent);
    }

    /**
     * Builds {appInfo: {apiBearerToken, userToken, unifiedApp=false}, clientInfo: {…}}; each
     * clientInfo entry is copied as a string, so a map {"os":"android"} becomes clientInfo.os =
     * "android".
     */
    protected Bundle getInitialScreenProps() {
        Bundle screenProps = new Bundle();
        Bundle appInfoBundle = new Bundle();
        appInfoBundle.putString("apiBearerToken", Deobfuscator.getJWTToken());
        appInfoBundle.putString("userToken", Prefs.getString(R.string.USER_TOKEN));
        appInfoBundle.putBoolean("unifiedApp", false);
        screenProps.putBundle("appInfo", appInfoBundle);

        HashMap<String, String> clientInfoMap = new ClientInfo().clientInfoAsHashMap();
        Bundle clientInfoBundle = new Bundle();
        for (Map.Entry<String, String> entry : clientInfoMap.entrySet()) {
            clientInfoBundle.putString(entry.getKey(), entry.getValue());
        }
        screenProps.putBundle("clientInfo", clientInfoBundle);

        return screenProps;
    }

    @Override
    public void onBackPressed() {
        // Before React has started there is nothing to forward to, so the platform default back
        // handling applies.
        if (mReactInstanceManager == null) {
            super.onBackPressed();
            return;
        }

        // A native screen gets the first chance at the press; otherwise React Native receives it
        // and may fall back to invokeDefaultOnBackPressed.
        if (!RNNavigationListener.handleBackPressIfNativeScreen(this)) {
            mReactInstanceManager.onBackPressed();
        }
    }

    /**
     * Method used to request overlay permissions
     */
    private boolean requestOverlayPermissions() {
        // Check if Android is marshmallow or above, and check if we have the necessary
        // draw overlay permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // Opens the system overlay settings page for this package; the outcome arrives in
            // onActivityResult with OVERLAY_PERMISSION_REQ_CODE.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + this.getPackageName()));
            startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            return false;
        }
        return true;
    }

    private void handleCookieForwardingToRN() {
        String userToken = Prefs.getString(R.string.USER_TOKEN);
        // The context can be null while React is still loading, in which case nothing is sent.
        ReactContext context = mReactInstanceManager.getCurrentReactContext();
        if (context != null) RNDigitForwardingCookieHandler.sendCookieToReactLib(context, userToken);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An overlay-permission result is dropped while the permission is still denied. Every
        // other result goes to React Native once it has started, which passes it to module
        // listeners such as RNGooglePayService.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            return;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onReactContextInitialized(ReactContext context) {
        // Runs once the React context exists, so the cookie is in place before JavaScript makes
        // requests through the forwarding cookie handler.
        handleCookieForwardingToRN();
    }
}
