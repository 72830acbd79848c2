/*
 * Progress dialog helpers: loadingDialog builds a non-cancelable "Loading..." dialog, and
 * showLoadingDialog also shows it. dismissIfAvailable dismisses a showing dialog only while its
 * activity can still take it.
 */
package digit.android.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

public class DigitProgessDialog extends ProgressDialog
{
    @SuppressWarnings("WeakerAccess") protected DigitProgessDialog(Context context)
    {
        super(context);
    }

    public static DigitProgessDialog loadingDialog(Context context)
    {
        DigitProgessDialog progressDialog = new DigitProgessDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        return progressDialog;
    }

    public static DigitProgessDialog showLoadingDialog(Context context)
    {
        DigitProgessDialog progressDialog = loadingDialog(context);
        progressDialog.show();

        return progressDialog;
    }

    public void dismissIfAvailable(Activity activity)
    {
        if (!isShowing())
        {
            return;
        }

        // Activity.isDestroyed exists from API 17. On those devices a destroyed activity leaves
        // the dialog untouched, while older devices always dismiss.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            && !activity.isDestroyed())
        {
            dismissAndClearTouchableFlagFromWindow(activity);
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            dismissAndClearTouchableFlagFromWindow(activity);
        }
    }

    private void dismissAndClearTouchableFlagFromWindow(Activity activity)
    {
        dismiss();
        // Dismissal also clears FLAG_NOT_TOUCHABLE from the activity window, so the window accepts
        // touches again if that flag was set.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
