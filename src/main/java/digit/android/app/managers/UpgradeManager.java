/*
 * Reads the installed app's version code and name from the PackageManager and saves them, along
 * with the first-install time, in Prefs. It compares the running version code with the saved one.
 * isUpgrade and isFirstRunEver read the saved values, so they must be asked before
 * trackVersionAndInstallInfo, which overwrites the saved version code and sets the install date.
 */
package digit.android.app.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import digit.android.app.BaseApplication;
import digit.android.app.R;
import digit.android.app.base.util.Prefs;
import digit.android.app.ui.AppActivity;

public class UpgradeManager {

    private static final UpgradeManager INSTANCE = new UpgradeManager();

    private UpgradeManager() {}

    public static UpgradeManager getInstance() {
        return INSTANCE;
    }

    public boolean isUpgrade() {
        int currentVersion = getCurrentVersionCode();
        int savedVersion = getSavedVersionCode();

        return currentVersion != savedVersion &&
                !isFirstRunEver() &&
                currentVersion > savedVersion &&
                savedVersion == 0;
    }

    public boolean isFirstRunEver() {
        long firstInstallDate = getFirstInstallDate();
        // A stored install date of 0 means no date has been recorded yet.
        return firstInstallDate == 0;
    }

    public void trackFirstInstallDateIfNeeded() {
        // The date is written only while none is stored, so it keeps the time of the earliest run.
        // FacebookEventTrackingManager reads it to decide whether attribution may still be
        // fetched.
        if (isFirstRunEver()) {
            Prefs.put(R.string.FIRST_INSTALL_DATE_MS_PREFS_KEY, System.currentTimeMillis());
        }
    }

    public void trackVersionAndInstallInfo() {
        // Saves the version code and name first and the install date last.
        storeCurrentVersionCode();
        storeCurrentVersionName();
        trackFirstInstallDateIfNeeded();
    }

    private int getCurrentVersionCode() {
        // If the package lookup fails, 0 is returned. In isUpgrade that value compares the same as
        // a code that was never saved.
        int currVersionCode = 0;
        try {
            Context context = BaseApplication.context;
            // The package name is taken from a ComponentName built from the application context,
            // so it is the app's own package.
            ComponentName name = new ComponentName(context, AppActivity.class);
            PackageInfo info = context.getPackageManager().getPackageInfo(name.getPackageName(), 0);
            currVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currVersionCode;
    }

    private String getCurrentVerisonName() {
        // If the lookup throws, this empty default is what gets returned and saved.
        String currVersionName = "";
        try {
            Context context = BaseApplication.context;
            ComponentName name = new ComponentName(context, AppActivity.class);
            PackageInfo info = context.getPackageManager().getPackageInfo(name.getPackageName(), 0);
            currVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currVersionName;
    }

    private long getFirstInstallDate() {
        return Prefs.getLong(R.string.FIRST_INSTALL_DATE_MS_PREFS_KEY);
    }

    private int getSavedVersionCode() {
        return Prefs.getInt(R.string.PREF_VERSION_CODE_KEY);
    }

    private void storeCurrentVersionName() {
        Prefs.put(R.string.PREF_VERSION_NAME_KEY, getCurrentVerisonName());
    }

    private void storeCurrentVersionCode() {
        Prefs.put(R.string.PREF_VERSION_CODE_KEY, getCurrentVersionCode());
    }



}
