/*
 * Feeds FacebookEventTrackingManager a deferred app link built from an intent. It checks that the
 * install source and all five utm values are read from the query parameters of the link's target
 * URI.
 */
package digit.android.app.managers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.applinks.AppLinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookEventTrackingManagerTest {
    @Test
    public void deferredAppLinkStoresInstallSourceAndUtmValues() {
        // an app link as Facebook hands it over: its target URI carries the attribution
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("digit://open?installSource=facebook"
                + "&utmSource=fb&utmMedium=cpc&utmCampaign=spring&utmContent=ad1&utmTerm=save"))
                .putExtra("al_applink_data", new Bundle());
        FacebookEventTrackingManager manager = FacebookEventTrackingManager.getInstance();

        manager.onDeferredAppLinkDataFetched(AppLinkData.createFromAlApplinkData(link));

        // Each query parameter maps to the getter of the same name, e.g. utmCampaign=spring to
        // getUtmCampaign().
        assertEquals("facebook", manager.getInstallSource());
        assertEquals("fb", manager.getUtmSource());
        assertEquals("cpc", manager.getUtmMedium());
        assertEquals("spring", manager.getUtmCampaign());
        assertEquals("ad1", manager.getUtmContent());
        assertEquals("save", manager.getUtmTerm());
    }
}
