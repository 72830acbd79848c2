package digit.android.app.react;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import digit.android.app.service.IterableCustomActionService;

/**
 * The app's side of Iterable messaging, exposed to JS as "RNIterableService". context is set when
 * the React context creates this module, before a custom action can arrive.
 */
public class RNIterableService extends ReactContextBaseJavaModule {
    public static Context context;

    public RNIterableService(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
    }

    @Override
    public String getName() {
        return "RNIterableService";
    }

    /**
     * A custom action from an Iterable message, as JS receives it; resolves whether it was handled.
     */
    @ReactMethod
    public void handleCustomAction(String actionType, Promise promise) {
        promise.resolve(new IterableCustomActionService().handleCustomAction(actionType));
    }

    /**
     * Drops the Iterable user identity on logout. The Iterable SDK that holds it is not part of
     * this build, so there is nothing to drop here.
     */
    public static void unregisterUser() {
    }
}
