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
}
