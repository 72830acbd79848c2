/*
 * Free-text field for the bank sign-up form. init inflates an EditText and shows the item's
 * placeholder as its hint; the value is the current text, and the field is complete once the text
 * is non-empty. setOnChangeListener reports every edit, and setLastField turns the keyboard action
 * into Done for the final field.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import digit.android.app.R;
import digit.android.app.api.banks.ApiBankResponse;

public class BankSignupText extends BankSignupField {

    protected EditText mEditText;

    public BankSignupText(Context context, ApiBankResponse.Item item) {
        super(context, item);
        // init is called here and can be overridden, as BankSignupPassword does. Subclass field
        // initializers have not run yet at this point, so overrides must not depend on them.
        init();
    }

    @Override
    public String getFieldValue() {
        return mEditText.getText().toString();
    }

    @Override
    public boolean isComplete() {
        // Only checks that some text was entered, not that it is valid
        return mEditText.getText().length() > 0;
    }

    @Override
    public void setOnChangeListener(OnChangeListener onChangeListener) {
        // Each call adds another watcher rather than replacing the previous one, so calling it
        // twice notifies the listener twice per edit.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change, including deletions and text set from code.
                onChangeListener.onFieldChanged();
            }
        });
    }

    @Override
    public void setLastField(TextView.OnEditorActionListener onEditorActionListener) {
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mEditText.setOnEditorActionListener(onEditorActionListener);
    }

    protected void init() {
        inflate(getContext(), R.layout.bank_onboarding_field_text, this);

        mEditText = ButterKnife.findById(this, R.id.textField);
        mEditText.setHint(mItem.placeholder);
    }
}
