/*
 * Generated ButterKnife binder for DigitToolbar's three child views, using the toolbar itself as
 * the lookup source. Each lookup throws if the id is absent from the inflated children, and unbind
 * nulls all three fields.
 */
package digit.android.app.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;

import digit.android.app.R;

public class DigitToolbar$$ViewBinder<T extends digit.android.app.ui.DigitToolbar> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Stored as a plain View, so no castView step is needed.
    target.actionBarShadowPreLollipop = finder.findRequiredView(source, R.id.actionBarShadowPreLollipop, "field 'actionBarShadowPreLollipop'");
    target.toolbar = finder.castView(finder.<View>findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.toolbarTextView = finder.castView(finder.<View>findRequiredView(source, R.id.toolbarTextView, "field 'toolbarTextView'"), R.id.toolbarTextView, "field 'toolbarTextView'");
  }

  @Override public void unbind(T target) {
    target.actionBarShadowPreLollipop = null;
    target.toolbar = null;
    target.toolbarTextView = null;
  }
}
