/*
 * One option inside a BankSignupRadioField. It wraps a single RadioButton labeled with the item's
 * text and reports the item's value as its own. The enclosing group sets the tag and click
 * listener on the inner button and drives its checked state, because separate RadioButtons that
 * are not inside a RadioGroup do not uncheck each other.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import digit.android.app.R;
import digit.android.app.api.banks.ApiBankResponse;

public class BankSignupRadioButton extends BankSignupField {

    private RadioButton mRadioButton;

    public BankSignupRadioButton(Context context, ApiBankResponse.Item item) {
        super(context, item);
        init();
    }

    @Override
    public String getFieldValue() {
        // Returns the item's value even when unchecked; the group asks only the checked option.
        return mItem.value;
    }

    @Override
    public boolean isComplete() {
        return mRadioButton.isChecked();
    }

    public void setChecked(boolean isChecked) {
        mRadioButton.setChecked(isChecked);
    }

    public boolean isChecked() {
        return mRadioButton.isChecked();
    }

    public void setRadioButtonOnClickListener(View.OnClickListener onClickListener) {
        mRadioButton.setOnClickListener(onClickListener);
    }

    public void setRadioButtonTag(Object tag) {
        mRadioButton.setTag(tag);
    }

    public Object getRadioButtonTag() {
        return mRadioButton.getTag();
    }

    protected void init() {
        inflate(getContext(), R.layout.bank_onboarding_radio_button, this);

        mRadioButton = ButterKnife.findById(this, R.id.radioButton);

        mRadioButton.setText(mItem.text);
    }
}
