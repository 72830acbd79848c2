/*
 * Binds three views of the transaction layout into TransactionView's fields: the description text,
 * the display amount text and the bottom divider. Each lookup throws if its id is missing from the
 * layout, and unbind sets all three fields back to null.
 */
package digit.android.app.ui.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import digit.android.app.R;

public class TransactionView$$ViewBinder<T extends digit.android.app.ui.chat.TransactionView> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, digit.android.app.R.id.transaction_text_view, "field 'transactionTextView'");
    target.transactionTextView = finder.castView(view, digit.android.app.R.id.transaction_text_view, "field 'transactionTextView'");
    view = finder.findRequiredView(source, digit.android.app.R.id.transaction_display_amount_text_view, "field 'transactionDisplayAmountTextView'");
    target.transactionDisplayAmountTextView = finder.castView(view, digit.android.app.R.id.transaction_display_amount_text_view, "field 'transactionDisplayAmountTextView'");
    view = finder.findRequiredView(source, digit.android.app.R.id.transaction_bottom_divider, "field 'transactionBottomDivider'");
    // The divider field is a plain View, so the found view is assigned without a cast.
    target.transactionBottomDivider = view;
  }

  @Override public void unbind(T target) {
    target.transactionTextView = null;
    target.transactionDisplayAmountTextView = null;
    target.transactionBottomDivider = null;
  }
}
