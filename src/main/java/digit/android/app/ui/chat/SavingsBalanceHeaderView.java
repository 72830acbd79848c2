/*
 * Shows a savings balance header row: the upper-cased row text as a title and, when present, the
 * upper-cased display amount. The bottom divider is hidden on the last row.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import digit.android.app.R;
import digit.android.app.api.messages.RichCardRow;

public class SavingsBalanceHeaderView extends RichCardRowView {
  TextView headerTextView;
  TextView savingsAmountTextView;
  View savingsBalanceHeaderBottomDivider;

  RichCardRow richCardRow;

  public SavingsBalanceHeaderView(Context context, RichCardRow richCardRow) {
    super(context);
    View rootView = inflate(context, R.layout.rich_card_savings_balance_header_view, this);
    ButterKnife.bind(this, rootView);

    this.richCardRow = richCardRow;
    updateFromData();
  }

  /**
   * richCardRow.text is upper-cased without a null check, so it must be present. A missing money
   * or display leaves the amount view as the layout set it. toUpperCase() here uses the default
   * locale.
   */
  @Override public void updateFromData() {
    headerTextView.setText(richCardRow.text.toUpperCase());
    if (richCardRow.money != null && richCardRow.money.display != null) {
      savingsAmountTextView.setText(richCardRow.money.display.toUpperCase());
    }
  }

  @Override public void setIsLastRow() {
    super.setIsLastRow();
    savingsBalanceHeaderBottomDivider.setVisibility(View.INVISIBLE);
  }
}
