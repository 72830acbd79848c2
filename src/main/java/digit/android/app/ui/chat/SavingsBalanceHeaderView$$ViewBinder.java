/*
 * Binds a SavingsBalanceHeaderView's header text, amount text and bottom divider by resource id.
 * The two text views are cast to their field types, while the divider stays a plain View. unbind
 * nulls all three fields so the target drops its references.
 */
package digit.android.app.ui.chat;

import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

public class SavingsBalanceHeaderView$$ViewBinder<T extends SavingsBalanceHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required; the quoted field name labels the failure if the id is absent from
    // the layout.
    view = finder.findRequiredView(source, R.id.savings_balance_header_text_view, "field 'headerTextView'");
    target.headerTextView = finder.castView(view, R.id.savings_balance_header_text_view, "field 'headerTextView'");
    view = finder.findRequiredView(source, R.id.savings_balance_header_amount, "field 'savingsAmountTextView'");
    target.savingsAmountTextView = finder.castView(view, R.id.savings_balance_header_amount, "field 'savingsAmountTextView'");
    view = finder.findRequiredView(source, R.id.savings_balance_header_bottom_divider, "field 'savingsBalanceHeaderBottomDivider'");
    target.savingsBalanceHeaderBottomDivider = view;
  }

  @Override public void unbind(T target) {
    target.headerTextView = null;
    target.savingsAmountTextView = null;
    target.savingsBalanceHeaderBottomDivider = null;
  }
}
