/*
 * Gives the react tests a shared way to reach native modules. start launches MainReactActivity
 * with the loading-dialog extra set, the way AppActivity hands over to it. module looks up a
 * NativeModule in that activity's current React context. JsPromise records each resolve or reject
 * so tests can read the outcome directly after a call.
 */
package digit.android.app.react;

import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts MainReactActivity as AppActivity hands over to it, reaches a module as
 * JavaScript does, and records how a JS promise settles.
 */
final class ReactBridge {
    static MainReactActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainReactActivity.class)
                .putExtra(MainReactActivity.SHOW_LOADING_DIALOG_INTENT_EXTRA_KEY, true);
        // setup runs create, start and resume. module relies on a React context being current once
        // this returns.
        return Robolectric.buildActivity(MainReactActivity.class, intent).setup().get();
    }

    static <T extends NativeModule> T module(MainReactActivity activity, Class<T> type) {
        return activity.mReactInstanceManager.getCurrentReactContext().getNativeModule(type);
    }

    /**
     * settled counts every resolve and reject, so a test can tell a promise settled once from one
     * settled twice or never. value, code and error keep the arguments of the last call.
     */
    static final class JsPromise implements Promise {
        int settled;
        Object value;
        String code;
        /**
         * Holds either the message String or the Throwable, depending on which reject overload
         * ran. Tests cast it to match.
         */
        Object error;

        @Override
        public void resolve(Object value) {
            settled++;
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            settled++;
            this.code = code;
            error = message;
        }

        @Override
        public void reject(String code, Throwable throwable) {
            settled++;
            this.code = code;
            error = throwable;
        }

        @Override
        public void reject(Throwable throwable) {
            // This overload takes no code, so code keeps any value an earlier call set, or null if
            // there was none.
            settled++;
            error = throwable;
        }
    }
}
