/*
 * App bar that binds its toolbar, title view and shadow view once its children are inflated. It
 * hides the title until setToolbarTitle gives it text and pops the fragment back stack when the
 * navigation icon is pressed. Before Lollipop it shows a separate shadow view and drops the
 * toolbar background.
 */
package digit.android.app.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;
import com.google.android.material.appbar.AppBarLayout;

import digit.android.app.R;

public class DigitToolbar extends AppBarLayout
{
    @Bind(R.id.actionBarShadowPreLollipop) View actionBarShadowPreLollipop;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.toolbarTextView) RobotoTextView toolbarTextView;

    public DigitToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The children exist only once inflation has finished, so they are bound here rather than
        // in the constructor.
        ButterKnife.bind(this);

        setupForPreLollipopIfNeeded();
        toolbarTextView.setVisibility(GONE);
        setupToolbarOnClickListener();
    }

    private void setupToolbarOnClickListener() {
        toolbar.setNavigationOnClickListener(view -> {
            // popBackStackImmediate pops synchronously; with an empty back stack it returns false
            // and nothing changes.
            AppActivity.getAppActivity(getContext()).getSupportFragmentManager().popBackStackImmediate();

        });
    }

    void setToolbarTitle(String title) {
        toolbarTextView.setText(title);
        toolbarTextView.setVisibility(VISIBLE);
    }

    private void setupForPreLollipopIfNeeded()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            actionBarShadowPreLollipop.setVisibility(VISIBLE);
            toolbar.setBackground(null);
        }
    }
}
