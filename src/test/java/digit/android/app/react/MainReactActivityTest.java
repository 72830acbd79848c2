package digit.android.app.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;


import digit.android.app.R;
import digit.android.app.base.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainReactActivityTest {
    @Test
    public void runsMainReactAppWithInitialProps() {
        Prefs.put(R.string.USER_TOKEN, "digit-co=abc; Path=/");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainReactActivity.class)
                .putExtra(MainReactActivity.SHOW_LOADING_DIALOG_INTENT_EXTRA_KEY, true);

        MainReactActivity activity = Robolectric.buildActivity(MainReactActivity.class, intent).setup().get();

        assertEquals("MainReactApp", activity.mReactRootView.getJSModuleName());
        Bundle props = activity.mReactRootView.getAppProperties();
        assertEquals("digit-co=abc; Path=/", props.getBundle("appInfo").getString("userToken"));
        assertFalse(props.getBundle("appInfo").getBoolean("unifiedApp"));
        assertEquals("ANDROID", props.getBundle("clientInfo").getString("appSource"));
    }
}
