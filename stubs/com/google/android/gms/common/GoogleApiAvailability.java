// Stand-in for Google Play services' GoogleApiAvailability (play-services-base, not used here).
// The APIs are served by the Google Play services app, so one is available when that app is
// installed and enabled on the device.
package com.google.android.gms.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability {
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public Task<Void> checkApiAvailability(GoogleApi api) {
        try {
            ApplicationInfo info = api.getApplicationContext().getPackageManager()
                    .getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            if (info.enabled) {
                return Tasks.forResult(null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return Tasks.forException(new AvailabilityException("Google Play services is not available"));
    }
}
