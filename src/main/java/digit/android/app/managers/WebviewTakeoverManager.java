/*
 * Adds a full-screen web view takeover fragment to the activity when the server-sent
 * WebviewTakeover object says it should take over. A null takeover object is ignored.
 */
package digit.android.app.managers;

import android.os.Handler;

import digit.android.app.R;
import digit.android.app.api.common.WebviewTakeover;
import digit.android.app.ui.AppActivity;
import digit.android.app.ui.TakeoverWebviewFragment;

public class WebviewTakeoverManager {

    private static final WebviewTakeoverManager INSTANCE = new WebviewTakeoverManager();

    public static WebviewTakeoverManager getInstance() {
        return INSTANCE;
    }

    private WebviewTakeoverManager() {}

    public void showUpdatedTermsOfServiceIfNeeded(WebviewTakeover webviewTakeover, AppActivity appActivity) {
        if (webviewTakeover != null && webviewTakeover.shouldTakeOver()) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, such as the main thread. The fragment is added 300 ms later.
            new Handler().postDelayed(() -> {
                TakeoverWebviewFragment terms = TakeoverWebviewFragment.newInstance(webviewTakeover);
                // The fragment goes into R.id.container and onto the back stack, so pressing Back
                // removes it. commitAllowingStateLoss lets the commit go through even if the
                // activity saved its state during the delay.
                appActivity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, terms)
                        .addToBackStack(null).commitAllowingStateLoss();
            }, 300);
        }
    }
}
