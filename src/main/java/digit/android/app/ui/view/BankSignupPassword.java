/*
 * Text field that masks its input. It reuses the layout and hint set up by BankSignupText, then
 * hides the typed characters and marks the input as a password.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;

import digit.android.app.api.banks.ApiBankResponse;

public class BankSignupPassword extends BankSignupText {

    public BankSignupPassword(Context context, ApiBankResponse.Item item) {
        super(context, item);
    }

    @Override
    protected void init() {
        // super.init must run first because it assigns mEditText, which the next two lines use.
        super.init();
        mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEditText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
