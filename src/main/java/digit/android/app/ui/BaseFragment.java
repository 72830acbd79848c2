/*
 * Base for fragments that set the host activity's status bar color once the activity is created.
 * Subclasses choose the color by overriding the resource id, and the host must be an AppActivity.
 */
package digit.android.app.ui;

import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import digit.android.app.Constants;
import digit.android.app.R;

public abstract class BaseFragment extends Fragment implements Constants {
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // getAppActivity throws IllegalArgumentException when the host is not an AppActivity.
      // AppActivity skips the window update when the color matches the one it last set.
      AppActivity.getAppActivity(getLifecycleActivity()).setStatusBarColor(ContextCompat.getColor(
            getLifecycleActivity(), getStatusBarColorResId()));
   }

   /**
    * Default status bar color; subclasses override this to return a different color resource.
    */
   protected int getStatusBarColorResId() {
      return R.color.dark_blue;
   }

   /**
    * The activity this fragment is attached to, or null before attach and after detach.
    */
   public FragmentActivity getLifecycleActivity() {
      return getActivity();
   }
}
