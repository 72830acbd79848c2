/*
 * Read-only text row in the bank sign-up form that shows the item's text. isComplete always
 * returns true and getFieldValue returns null, so the row never counts as unfinished.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.widget.TextView;

import butterknife.ButterKnife;

import digit.android.app.R;
import digit.android.app.api.banks.ApiBankResponse;

public class BankSignupLabel extends BankSignupField {

    public BankSignupLabel(Context context, ApiBankResponse.Item item) {
        super(context, item);
        init();
    }

    public String getLabelText() {
        return mItem.text;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    /**
     * Runs from the constructor after super has stored mItem, which getLabelText reads.
     */
    protected void init() {
        inflate(getContext(), R.layout.bank_onboarding_field_label, this);
        TextView bankLabel = ButterKnife.findById(this, R.id.labelField);
        bankLabel.setText(getLabelText());
    }

    @Override
    public String getFieldValue() {
        // BankLabels do not have a value
        return null;
    }
}
