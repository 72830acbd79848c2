package digit.android.app;

import android.content.Context;

import com.bugsnag.android.Bugsnag;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.singular.sdk.Singular;

import digit.android.app.api.Deobfuscator;
import digit.android.app.managers.FacebookEventTrackingManager;

import java.util.Map;

/**
 * The app's analytics: events and identity go to Segment, the events Facebook wants also to
 * Facebook, and non-fatal errors to Bugsnag.
 */
public class DigitAnalytics {
    private static final DigitAnalytics INSTANCE = new DigitAnalytics();
    private static Analytics segment;
    private static Context segmentContext;

    public static DigitAnalytics getInstance() {
        return INSTANCE;
    }

    private DigitAnalytics() {}

    /**
     * One Segment client for the application (a test runner makes a new application per test).
     */
    private static synchronized Analytics segment(Context context) {
        Context application = context.getApplicationContext();
        if (segment == null || segmentContext != application) {
            if (segment != null) {
                segment.shutdown();
            }
            segment = new Analytics.Builder(application, Deobfuscator.getSegmentWriteKey()).build();
            segmentContext = application;
        }
        return segment;
    }

    public void track(Context context, String event) {
        track(context, event, new Properties());
    }

    public void track(Context context, String event, Map<String, ?> properties) {
        Properties segmentProperties = new Properties();
        segmentProperties.putAll(properties);
        track(context, event, segmentProperties);
    }

    public void track(Context context, String event, Properties properties) {
        segment(context).track(event, properties);
        FacebookEventTrackingManager.getInstance().trackIfNeeded(event);
    }

    public void identify(String userId, Context context) {
        segment(context).identify(userId);
    }

    /**
     * Joins the anonymous visitor's events to the new user, then identifies as that user.
     */
    public void aliasAndIdentify(String userId, Context context) {
        segment(context).alias(userId);
        segment(context).identify(userId);
    }

    public void singularIdentify(String userId) {
        Singular.setCustomUserId(userId);
    }

    public void logNonFatal(String message) {
        Bugsnag.notify(new Exception(message));
    }

    /**
     * Forgets the user and starts a new anonymous id.
     */
    public void reset(Context context) {
        segment(context).reset();
    }

    public static String getAnonymousId(Context context) {
        return segment(context).getAnalyticsContext().traits().anonymousId();
    }
}
