/*
 * Groups several sign-up items into one single-choice field. init builds a BankSignupRadioButton
 * for each item, tags it with its list index and checks the first. A shared click listener checks
 * only the button whose tag matches the clicked one, then notifies the change listener. The
 * field's name comes from the first item, and its value from the checked option.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import digit.android.app.R;
import digit.android.app.api.banks.ApiBankResponse;

import java.util.List;

public class BankSignupRadioField extends BankSignupField {

    private LinearLayout mRadioGroup;
    private List<ApiBankResponse.Item> mItems;
    private OnChangeListener mOnChangeListener = null;

    private final View.OnClickListener mOnRadioButtonClickedListener = v -> {
        // The listener is attached to each option's inner RadioButton, so v is that button and
        // carries the Integer tag.
        final RadioButton clickedButton = (RadioButton) v;

        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            BankSignupRadioButton child = (BankSignupRadioButton) mRadioGroup.getChildAt(i);
            // Tags are boxed Integers, so equals compares their values. For example, clicking the
            // button tagged 2 checks child 2 and unchecks every other child.
            child.setChecked(clickedButton.getTag().equals(child.getRadioButtonTag()));
        }

        if (null != mOnChangeListener) {
            mOnChangeListener.onFieldChanged();
        }
    };

    public BankSignupRadioField(Context context, List<ApiBankResponse.Item> items) {
        // No single item backs this field, so mItem stays null. getFieldName is overridden to read
        // mItems, which must hold at least one item or get(0) throws.
        super(context, null);
        mItems = items;
        init();
    }

    @Override
    public String getFieldName() {
        return mItems.get(0).name;
    }

    @Override
    public String getFieldValue() {
        for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
            BankSignupRadioButton child = (BankSignupRadioButton) mRadioGroup.getChildAt(i);

            if (child.isChecked()) {
                return child.getFieldValue();
            }
        }

        // Reached only when no option is checked, which init prevents by checking index 0 unless
        // the list is empty.
        return null;
    }

    @Override
    public boolean isComplete() {
        // There is always one radio field selected
        return true;
    }

    @Override
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    protected void init() {
        inflate(getContext(), R.layout.bank_onboarding_field_radio_group, this);

        mRadioGroup = ButterKnife.findById(this, R.id.radioGroup);

        int index = 0;
        for (ApiBankResponse.Item item : mItems) {
            BankSignupRadioButton radioButton = new BankSignupRadioButton(getContext(), item);
            radioButton.setRadioButtonTag(index);
            radioButton.setRadioButtonOnClickListener(mOnRadioButtonClickedListener);
            radioButton.setChecked(index == 0);

            mRadioGroup.addView(radioButton);
            index++;
        }
    }
}
