// Stand-in for react-native-branch's module: Branch's link service can't be had here, so starting
// a session for a link does nothing.
package io.branch.rnbranch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RNBranchModule {
    public static void initSession(Uri uri, Activity activity) {
    }

    public static void onNewIntent(Intent intent) {
    }
}
