/*
 * Checks that RNAnalyticsService, reached through the React bridge, passes tracked events to the
 * Facebook SDK and gives JavaScript the same anonymous id that DigitAnalytics holds for the
 * application. Before tracking, the test turns on Facebook debug mode and app-event logging so
 * that ShadowLog captures each event the Facebook logger creates. The @After method turns both off
 * again, so later tests do not inherit them.
 */
package digit.android.app.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.react.bridge.WritableNativeMap;

import digit.android.app.DigitAnalytics;
import digit.android.app.react.ReactBridge.JsPromise;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RNAnalyticsServiceTest {
    @After
    public void quietFacebook() {
        FacebookSdk.setIsDebugEnabled(false);
        FacebookSdk.removeLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    @Test
    public void tracksThroughDigitAnalyticsAndResolvesTheAnonymousId() {
        // the Facebook SDK logs each event its logger takes
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        RNAnalyticsService analytics = ReactBridge.module(ReactBridge.start(), RNAnalyticsService.class);

        WritableNativeMap props = new WritableNativeMap();
        props.putString("source", "signup");
        analytics.trackWithProps("Viewed Add Mobile Form", props);
        analytics.track("Signed Out");

        // Only the lines that announce a created event are counted. The test requires exactly one,
        // the event sent with props, so "Signed Out" must add no such line.
        List<String> facebookEvents = ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("Created app event")).collect(Collectors.toList());
        assertEquals(1, facebookEvents.size());
        assertTrue(facebookEvents.get(0).contains("\"_eventName\":\"Viewed Add Mobile Form\""));

        JsPromise anonymousId = new JsPromise();
        // No looper idle happens before value is read, so getAnonymousId has to resolve before it
        // returns.
        analytics.getAnonymousId(anonymousId);
        assertNotNull(anonymousId.value);
        assertEquals(DigitAnalytics.getAnonymousId(RuntimeEnvironment.getApplication()), anonymousId.value);
    }
}
