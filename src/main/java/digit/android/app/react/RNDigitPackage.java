/*
 * Holds the app's five native modules; the React host builds them through createNativeModules for
 * each React context.
 */
package digit.android.app.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's native modules, so JS can reach them by name.
 */
public class RNDigitPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new React context gets new module instances. RNIterableService then replaces its
        // static context with the newer one.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNAnalyticsService(reactContext));
        modules.add(new RNClientService(reactContext));
        modules.add(new RNDownloadService(reactContext));
        modules.add(new RNGooglePayService(reactContext));
        modules.add(new RNIterableService(reactContext));
        return modules;
    }
}
