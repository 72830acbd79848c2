/*
 * Base list fragment that, once its activity exists, sets the host's status bar colour from
 * getStatusBarColorResId. The colour is dark blue unless a subclass overrides that method.
 */
package digit.android.app.ui;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import digit.android.app.Constants;
import digit.android.app.R;

public abstract class BaseListFragment
    extends ListFragment
    implements Constants
{
    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // This runs after super.onActivityCreated, so the activity is attached. ContextCompat
        // turns the colour resource id into an ARGB int before it is passed to setStatusBarColor.
        AppActivity.getAppActivity(getLifecycleActivity()).setStatusBarColor(ContextCompat.getColor(
            getLifecycleActivity(), getStatusBarColorResId()));
    }

    protected int getStatusBarColorResId()
    {
        return R.color.dark_blue;
    }

    /**
     * The activity this fragment is attached to, or null before attach and after detach.
     */
    public FragmentActivity getLifecycleActivity()
    {
        return getActivity();
    }
}
