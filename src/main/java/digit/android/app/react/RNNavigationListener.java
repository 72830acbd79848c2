package digit.android.app.react;

import androidx.fragment.app.FragmentManager;

/**
 * Gives native screens shown over the React app the first chance at Back.
 */
public class RNNavigationListener {
    /**
     * Closes the top native screen on the activity's back stack and returns true; returns false
     * when none is showing, so JavaScript gets the press.
     */
    public static boolean handleBackPressIfNativeScreen(MainReactActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
