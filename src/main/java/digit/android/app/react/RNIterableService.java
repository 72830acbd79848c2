package digit.android.app.react;

import android.content.Context;

/**
 * The app's side of Iterable messaging. context must be set before a custom action arrives.
 */
public class RNIterableService {
    public static Context context;

    /**
     * Drops the Iterable user identity on logout.
     */
    public static void unregisterUser() {
    }
}
