/*
 * Drives RNGooglePayService the way JavaScript would, with a MainReactActivity started for each
 * test, and checks how every call settles its promise. Wallet creation and push provisioning start
 * a Google Pay activity for result. answerWalletScreen builds that screen from the recorded
 * intent, presses confirm or Back, and returns the screen's result to MainReactActivity. Wallet
 * data, token state and viewToken queries finish on the main looper, so each one is followed by an
 * idle before its promise is read. Google Play services counts as present only after
 * installGooglePlayServices adds its package.
 */
package digit.android.app.react;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.tapandpay.WalletScreen;

import digit.android.app.react.ReactBridge.JsPromise;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RNGooglePayServiceTest {
    private MainReactActivity activity;
    private RNGooglePayService pay;

    @Before
    public void setUp() {
        // setUp runs before every test, so each test gets its own activity and the module from
        // that activity's React context.
        activity = ReactBridge.start();
        pay = ReactBridge.module(activity, RNGooglePayService.class);
    }

    @Test
    public void walletDataIsEmptyUntilTheWalletIsCreated() {
        JsPromise before = new JsPromise();
        pay.getClientWalletData(before);
        shadowOf(getMainLooper()).idle();
        // 15002: no wallet resolves both keys as null
        assertTrue(((ReadableMap) before.value).hasKey("walletId"));
        assertNull(((ReadableMap) before.value).getString("walletId"));
        assertNull(((ReadableMap) before.value).getString("deviceId"));

        JsPromise created = new JsPromise();
        pay.createWallet(created);
        // Confirming the screen resolves createWallet with "completed". After that, both ids come
        // back non-null.
        answerWalletScreen(true);
        assertEquals("completed", created.value);

        JsPromise after = new JsPromise();
        pay.getClientWalletData(after);
        shadowOf(getMainLooper()).idle();
        assertNotNull(((ReadableMap) after.value).getString("walletId"));
        assertNotNull(((ReadableMap) after.value).getString("deviceId"));
    }

    @Test
    public void walletScreenResultsSettleThePromiseOnce() {
        // RESULT_CANCELED and result code 8 both resolve with "canceled" rather than reject.
        // RESULT_FIRST_USER is not handled and rejects with code "error" and this message.
        assertEquals("canceled", createWalletAnswered(Activity.RESULT_CANCELED).value);
        assertEquals("canceled", createWalletAnswered(8).value);
        JsPromise odd = createWalletAnswered(Activity.RESULT_FIRST_USER);
        assertEquals("error", odd.code);
        assertEquals("Unexpected result from Google Pay wallet creation Activity", odd.error);

        JsPromise promise = new JsPromise();
        pay.createWallet(promise);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A result carrying request code 1111 instead of the wallet request's code must leave the
        // promise pending.
        activity.onActivityResult(1111, Activity.RESULT_OK, null);   // another flow's result
        assertEquals(0, promise.settled);
        // The first matching result settles the promise. The later cancel is ignored, so settled
        // stays 1 and value stays "completed".
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, promise.settled);
        assertEquals("completed", promise.value);
    }

    @Test
    public void provisionedCardHasStateAndOpensInGooglePay() {
        // The token queries later in this test need the Play services package in place.
        installGooglePlayServices();
        JsPromise provisioned = new JsPromise();
        // After provisioning, the token is looked up by the card's last four digits. The empty map
        // is the second argument the method takes.
        pay.startPushProvisioning(card("opaque-card", "Digit Visa", "4242"), new WritableNativeMap(), provisioned);
        answerWalletScreen(true);
        assertEquals("completed", provisioned.value);

        assertEquals("active", tokenState("4242").value);
        // Digits with no provisioned card resolve with "not_found" instead of rejecting.
        assertEquals("not_found", tokenState("0000").value);

        JsPromise viewed = new JsPromise();
        pay.viewToken("4242", viewed);
        shadowOf(getMainLooper()).idle();
        // viewToken resolves once with null and starts an activity to show the card. Building that
        // activity from the started intent shows the display name and the digits together.
        assertEquals(1, viewed.settled);
        assertNull(viewed.value);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WalletScreen screen = Robolectric.buildActivity(WalletScreen.class, shown).setup().get();
        assertEquals("Digit Visa ending in 4242", ((TextView) screen.findViewById(android.R.id.message)).getText().toString());

        JsPromise missing = new JsPromise();
        pay.viewToken("0000", missing);
        shadowOf(getMainLooper()).idle();
        // For digits with no card, viewToken rejects with a plain message rather than a Throwable.
        assertEquals("No active or pending card found in wallet", missing.error);
    }

    @Test
    public void provisioningNeedsTheOpaqueCard() {
        JsPromise promise = new JsPromise();
        // A null opaque card rejects with code "error" and an Exception, and no Google Pay
        // activity is started for result.
        pay.startPushProvisioning(card(null, "Digit Visa", "4242"), null, promise);
        assertEquals("error", promise.code);
        assertEquals("A non-null OpaquePaymentCard value is required for provisioning", ((Exception) promise.error).getMessage());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void tokenStateNeedsGooglePlayServicesAndAWallet() {
        // Without the Play services package the query rejects with "api_not_available". With the
        // package but no wallet created, it rejects the same way.
        assertEquals("api_not_available", tokenState("4242").error);
        installGooglePlayServices();
        assertEquals("api_not_available", tokenState("4242").error);
    }

    @Test
    public void tokenStatesAreNamedForJs() {
        assertEquals("active", pay.getStringifiedTokenState(5));
        assertEquals("pending", pay.getStringifiedTokenState(2));
        assertEquals("needs_idv", pay.getStringifiedTokenState(3));
        assertEquals("unsupported_state", pay.getStringifiedTokenState(4));
    }

    @Test
    public void callsWithoutAnActivityReject() {
        // Once the React host is paused, createWallet rejects with this message.
        activity.mReactInstanceManager.onHostPause(activity);
        JsPromise promise = new JsPromise();
        pay.createWallet(promise);
        assertEquals("Must be called from an Activity context", promise.error);
    }

    /** The person confirms Google Pay's screen, or presses Back; its result goes back to MainReactActivity. */
    private void answerWalletScreen(boolean confirm) {
        // Takes the intent the module started for result, builds WalletScreen from it, and reads
        // the result code and data back from the screen's shadow.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        WalletScreen screen = Robolectric.buildActivity(WalletScreen.class, request.intent).setup().get();
        if (confirm) {
            screen.findViewById(android.R.id.button1).performClick();
        } else {
            screen.onBackPressed();
        }
        // receiveResult delivers that pair to MainReactActivity as though the screen had finished.
        // The idle then runs whatever the module posted to the main looper in response.
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Settles a createWallet call with a chosen result code and no data, without building the
     * screen.
     */
    private JsPromise createWalletAnswered(int resultCode) {
        JsPromise promise = new JsPromise();
        pay.createWallet(promise);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, null);
        return promise;
    }

    /**
     * A token-state promise is read only after the main looper has run its queued work.
     */
    private JsPromise tokenState(String lastDigits) {
        JsPromise promise = new JsPromise();
        pay.getTokenState(lastDigits, promise);
        shadowOf(getMainLooper()).idle();
        return promise;
    }

    /**
     * The keys are the ones startPushProvisioning reads. Passing null for opaquePaymentCard is how
     * provisioningNeedsTheOpaqueCard builds an unusable card.
     */
    private static WritableNativeMap card(String opaquePaymentCard, String displayName, String last4Digits) {
        WritableNativeMap card = new WritableNativeMap();
        card.putString("opaquePaymentCard", opaquePaymentCard);
        card.putString("displayName", displayName);
        card.putString("last4Digits", last4Digits);
        return card;
    }

    /**
     * Registers a package named com.google.android.gms, with matching ApplicationInfo, in the
     * shadow package manager.
     */
    private void installGooglePlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(activity.getPackageManager()).installPackage(gms);
    }
}
