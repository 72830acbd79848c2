/*
 * Binds the name and amount text views of a fund summary row by id, and clears both fields on
 * unbind.
 */
package digit.android.app.ui.chat;

import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

public class FundSummaryView$$ViewBinder<T extends FundSummaryView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id fails here, with the quoted field name in the error.
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.amount, "field 'amount'");
    target.amount = finder.castView(view, R.id.amount, "field 'amount'");
  }

  @Override
  public void unbind(T target) {
    target.name = null;
    target.amount = null;
  }
}
