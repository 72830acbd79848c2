// Stand-in for Google Play services' GoogleApi (play-services-base, not used here): the base of
// the API clients, bound to the app.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApi {
    private final Context applicationContext;

    protected GoogleApi(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
