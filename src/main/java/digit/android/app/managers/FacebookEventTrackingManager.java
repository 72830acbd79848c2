/*
 * Logs chosen events to Facebook App Events. On the day of install, it also asks Facebook for
 * deferred app link data and saves the attribution parameters from that link. The single shared
 * instance is its own completion handler for that request. Its callback copies the target URI's
 * query parameters into Prefs, and the getters read them back from there. The day check uses the
 * first-install time that UpgradeManager stores, so that value should be written before this check
 * is called.
 */
package digit.android.app.managers;

import android.content.Context;
import android.net.Uri;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

import digit.android.app.BaseApplication;
import digit.android.app.R;
import digit.android.app.base.util.Prefs;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class FacebookEventTrackingManager implements AppLinkData.CompletionHandler {

    private static final FacebookEventTrackingManager INSTANCE = new FacebookEventTrackingManager();

    /**
     * Allow list for trackIfNeeded; names are matched by exact, case-sensitive string equality.
     */
    private static final List<String> EVENTS_TO_TRACK = Arrays.asList(
            "Viewed Add Mobile Form"
    );

    public static FacebookEventTrackingManager getInstance() {
        return INSTANCE;
    }

    private FacebookEventTrackingManager() {}

    public void trackIfNeeded(String eventName) {
        // Any name not in the list, including null, is dropped without logging.
        if (EVENTS_TO_TRACK.contains(eventName)) {
            logEvent(eventName);
        }
    }

    public void checkAndHandleInstallAttributionIfNeeded(Context context) {
        long installTimeMillis = Prefs.getLong(R.string.FIRST_INSTALL_DATE_MS_PREFS_KEY);
        long millisSinceInstall = System.currentTimeMillis() - installTimeMillis;
        // toDays truncates, so 23 hours after install gives 0 and 30 hours gives 1. If the stored
        // install time is 0, the elapsed time spans decades, so no fetch is made.
        int daysSinceInstall = (int) Math.floor(TimeUnit.MILLISECONDS.toDays(millisSinceInstall));
        // Once an install source has been saved, no more fetches are made.
        if (daysSinceInstall == 0 && Prefs.getString(R.string.INSTALL_SOURCE) == null) {
            // The result arrives later through onDeferredAppLinkDataFetched on this same instance.
            AppLinkData.fetchDeferredAppLinkData(context, this);
        }
    }

    private void trackUserSavingsTurnedOn() {
        logEvent("Savings Turned On");
        Prefs.put(R.string.FACEBOOK_USER_SAVINGS_ON_LOGGED, true);
    }

    private void logEvent(String eventName) {
        // A new logger is built from the application context for each event, so no logger is kept
        // between calls.
        AppEventsLogger logger = AppEventsLogger.newLogger(BaseApplication.context);
        logger.logEvent(eventName);
    }

    // Install Attribution
    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        // A null result means there is no deferred link, so nothing is stored.
        if (appLinkData != null) {
            Uri firstLaunchUri = appLinkData.getTargetUri();
            setFirstLaunchData(firstLaunchUri);
        }
    }

    private void setFirstLaunchData(Uri uriData) {
        if (uriData != null) {
            // getQueryParameter returns null for a missing key. For example, with only
            // installSource and utmSource in the URI, those two are saved and the other four keys
            // are set to null.
            Prefs.put(R.string.INSTALL_SOURCE, uriData.getQueryParameter("installSource"));
            Prefs.put(R.string.FIRST_LAUNCH_UTM_CONTENT, uriData.getQueryParameter("utmContent"));
            Prefs.put(R.string.FIRST_LAUNCH_UTM_MEDIUM, uriData.getQueryParameter("utmMedium"));
            Prefs.put(R.string.FIRST_LAUNCH_UTM_SOURCE, uriData.getQueryParameter("utmSource"));
            Prefs.put(R.string.FIRST_LAUNCH_UTM_TERM, uriData.getQueryParameter("utmTerm"));
            Prefs.put(R.string.FIRST_LAUNCH_UTM_CAMPAIGN, uriData.getQueryParameter("utmCampaign"));
        }
    }

    public String getInstallSource() {
        return Prefs.getString(R.string.INSTALL_SOURCE);
    }

    public String getUtmContent() {
        return Prefs.getString(R.string.FIRST_LAUNCH_UTM_CONTENT);
    }

    public String getUtmMedium() {
        return Prefs.getString(R.string.FIRST_LAUNCH_UTM_MEDIUM);
    }

    public String getUtmSource() {
        return Prefs.getString(R.string.FIRST_LAUNCH_UTM_SOURCE);
    }

    public String getUtmTerm() {
        return Prefs.getString(R.string.FIRST_LAUNCH_UTM_TERM);
    }

    public String getUtmCampaign() {
        return Prefs.getString(R.string.FIRST_LAUNCH_UTM_CAMPAIGN);
    }
}
