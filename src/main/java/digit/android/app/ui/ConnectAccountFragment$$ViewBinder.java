/*
 * Generated ButterKnife binder for ConnectAccountFragment. bind looks up the required continue
 * button and casts it into its field, throwing if the layout lacks it, and unbind clears that
 * field.
 */
package digit.android.app.ui;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import digit.android.app.R;

public class ConnectAccountFragment$$ViewBinder<T extends ConnectAccountFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.continueConnectCheckingButton = finder.castView(finder.<View>findRequiredView(source, R.id.continueConnectCheckingButton, "field 'continueConnectCheckingButton'"), R.id.continueConnectCheckingButton, "field 'continueConnectCheckingButton'");
  }

  @Override public void unbind(T target) {
    target.continueConnectCheckingButton = null;
  }
}
