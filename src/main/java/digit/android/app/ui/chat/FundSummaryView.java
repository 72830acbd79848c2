/*
 * Shows one rich card row as a fund name and an amount, filling both text views from the row data.
 */
package digit.android.app.ui.chat;

import android.content.Context;

import butterknife.ButterKnife;

import com.devspark.robototextview.widget.RobotoTextView;

import digit.android.app.R;
import digit.android.app.api.messages.RichCardRow;

public class FundSummaryView extends RichCardRowView {
    RobotoTextView name;
    RobotoTextView amount;

    public FundSummaryView(Context context) {
        super(context);
        ButterKnife.bind(this, inflate(context, R.layout.rich_card_fund_summary_view, this));
    }

    /**
     * The row argument is not applied here; the views keep their inflated text until
     * updateFromData runs.
     */
    public FundSummaryView(Context context, RichCardRow richCardRow) {
        super(context);
        ButterKnife.bind(this, inflate(context, R.layout.rich_card_fund_summary_view, this));
    }

    @Override
    public void updateFromData(RichCardRow richCardRow) {
        // A null row leaves both views unchanged.
        if (richCardRow == null) return;

        setFundNameTextIfNeeded(richCardRow);
        setAmountTextIfNeeded(richCardRow);
    }

    private void setFundNameTextIfNeeded(RichCardRow richCardRow) {
        String fundName = richCardRow.text;
        name.setText(fundName);
    }

    private void setAmountTextIfNeeded(RichCardRow richCardRow) {
        // Without money data, the amount keeps whatever text it already has.
        if (richCardRow.money != null) {
            String amountString = richCardRow.money.display;
            amount.setText(amountString);
        }
    }
}
