package digit.android.app;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has none of its own.
 */
public class BaseApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
