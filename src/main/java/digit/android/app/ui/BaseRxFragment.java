package digit.android.app.ui;

import android.os.Bundle;

import com.trello.rxlifecycle.components.support.RxFragment;

import androidx.fragment.app.FragmentActivity;

import digit.android.app.Constants;
import digit.android.app.R;

/**
 * Base for RxLifecycle fragments; it supplies the same default status bar colour hook as
 * BaseListFragment.
 */
public abstract class BaseRxFragment
    extends RxFragment
    implements Constants
{
    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Default colour resource; subclasses may return another one.
     */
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
