/*
 * Native module "RNAnalyticsService" that lets JavaScript send analytics events and user
 * identities to the DigitAnalytics singleton, always using the application context. Only
 * getAnonymousId returns a value, through a promise.
 */
package digit.android.app.react;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import digit.android.app.AppApplication;
import digit.android.app.DigitAnalytics;

public class RNAnalyticsService extends ReactContextBaseJavaModule {

    public RNAnalyticsService(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNAnalyticsService";
    }

    @ReactMethod
    public void track(String event) {
        DigitAnalytics.getInstance().track(AppApplication.context, event);
    }

    @ReactMethod
    public void trackWithProps(String event, ReadableMap props) {
        // toHashMap converts the bridged map into plain Java values before tracking.
        DigitAnalytics.getInstance().track(AppApplication.context, event, props.toHashMap());
    }

    @ReactMethod
    public void identify(String uid) {
        DigitAnalytics.getInstance().identify(uid, AppApplication.context);
    }

    @ReactMethod
    public void singularIdentify(String uid) {
        DigitAnalytics.getInstance().singularIdentify(uid);
    }

    @ReactMethod
    public void getAnonymousId(final Promise promise) {
        try {
            // Any exception while reading the id becomes a promise rejection instead of crashing
            // the bridge call.
            String id = DigitAnalytics.getAnonymousId(AppApplication.context);
            promise.resolve(id);
        } catch (Exception e) {
            promise.reject(e);
        }
    }
}
