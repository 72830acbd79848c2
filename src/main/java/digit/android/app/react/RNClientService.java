/*
 * Native module "RNClientService" that lets JavaScript store the user token in Prefs.
 */
package digit.android.app.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import digit.android.app.R;
import digit.android.app.base.util.Prefs;

public class RNClientService extends ReactContextBaseJavaModule {
    public RNClientService(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNClientService";
    }

    @ReactMethod
    public void setUserToken(String userToken) {
        // MainReactActivity reads this same preference for initial props and for cookie
        // forwarding.
        Prefs.put(R.string.USER_TOKEN, userToken);
    }
}
