package digit.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * Robolectric runs tests with this in place of AppApplication (its name is "Test" + the
 * manifest's). Robolectric grants no permission by itself; a device grants INTERNET at install.
 */
public class TestAppApplication extends AppApplication {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        super.onCreate();
    }
}
