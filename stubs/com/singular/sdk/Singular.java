// Stand-in for the Singular attribution SDK (an outside service that can't be had here): init
// resolves no link, so the link handler is not called, and the user id goes nowhere.
package com.singular.sdk;

import android.content.Context;

public class Singular {
    public static boolean init(Context context, SingularConfig config) {
        return true;
    }

    public static void setCustomUserId(String userId) {
    }
}
