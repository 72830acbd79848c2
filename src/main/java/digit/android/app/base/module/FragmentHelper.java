package digit.android.app.base.module;

import androidx.fragment.app.FragmentManager;

import digit.android.app.ui.AppActivity;

/**
 * Fragment transactions for one container of an activity. Created in a field initializer, so the
 * constructor touches no views.
 */
public class FragmentHelper {
    private final AppActivity activity;
    private final int containerViewId;

    public FragmentHelper(AppActivity activity, int containerViewId) {
        this.activity = activity;
        this.containerViewId = containerViewId;
    }

    /**
     * Pops every back-stack entry at once, leaving the container's root screen (the one shown
     * without addToBackStack).
     */
    public void clearToRoot(AppActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(manager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
