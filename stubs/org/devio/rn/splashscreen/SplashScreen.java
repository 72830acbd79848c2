// Stand-in for react-native-splash-screen: shows the app's launch_screen layout in a dialog with
// the given theme until hide() is called (by JavaScript, in the real app).
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

public class SplashScreen {
    private static Dialog splashDialog;

    public static void show(Activity activity, int themeResId, boolean fullScreen) {
        splashDialog = new Dialog(activity, themeResId);
        int layout = activity.getResources().getIdentifier("launch_screen", "layout", activity.getPackageName());
        splashDialog.setContentView(layout);
        splashDialog.setCancelable(false);
        if (fullScreen) {
            splashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        splashDialog.show();
    }

    public static void hide(Activity activity) {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
        }
        splashDialog = null;
    }
}
