package digit.android.app.ui.chat;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import digit.android.app.R;
import digit.android.app.api.messages.RichCardRow;
import digit.android.app.base.util.Views;

/**
 * View used to print a Transaction
 */
public class TransactionView extends RichCardRowView {

    @Bind(R.id.transaction_text_view) TextView transactionTextView;
    @Bind(R.id.transaction_display_amount_text_view) TextView transactionDisplayAmountTextView;
    @Bind(R.id.transaction_bottom_divider) View transactionBottomDivider;

    RichCardRow richCardRow;

    public TransactionView(Context context, RichCardRow richCardRow) {
        super(richCardRow);
        // inflate with this as root returns this, so binding searches this view.
        ButterKnife.bind(this, inflate(context, R.layout.rich_card_transaction_view, this));
        Views.setAppDefaultTypeface(this);
        // Set before updateFromData, which reads it.
        this.richCardRow = richCardRow;
        updateFromData();
    }

    /**
     * Update the data in the view from the rich card data.
     */
    @Override
    public void updateFromData() {
        // If money or its display is null, the amount keeps its previous text.
        if( richCardRow.money != null && richCardRow.money.display != null ) {
            // Remove the plus sign.
            transactionDisplayAmountTextView.setText(richCardRow.money.display.replace("+ ", ""));
        }
        transactionTextView.setText(richCardRow.text);

    }

    /**
     * We make the bottom divider invisible if it's the last Row from the card.
     */
    @Override
    public void setIsLastRow() {
        super.setIsLastRow();
        // Remove the bottom border
        transactionBottomDivider.setVisibility(View.INVISIBLE);

    }

}
