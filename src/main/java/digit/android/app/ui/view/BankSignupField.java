/*
 * Base class for one field of a bank sign-up form, built from an ApiBankResponse.Item. Subclasses
 * supply the value and say whether the field is complete, while the name comes from the item. The
 * listener hooks do nothing here, so only subclasses that override them report edits or react to
 * the keyboard action.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import digit.android.app.api.banks.ApiBankResponse;

public abstract class BankSignupField extends LinearLayout {

    protected ApiBankResponse.Item mItem;

    public BankSignupField(Context context, ApiBankResponse.Item item) {
        super(context);
        mItem = item;
    }

    public interface OnChangeListener {
        void onFieldChanged();
    }

    public String getFieldName() {
        return mItem.name;
    }

    public abstract String getFieldValue();
    public abstract boolean isComplete();

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        // Base implementation does nothing
    }

    public void setLastField(TextView.OnEditorActionListener onEditorActionListener) {
        // Base implementation does nothing
    }
}
