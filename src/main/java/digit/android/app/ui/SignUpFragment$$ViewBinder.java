/*
 * Connects a SignUpFragment's inflated layout to its view fields and attaches the sign-up click
 * handler. bind must run before any code reads these fields, and unbind sets the same seven fields
 * back to null so the fragment no longer holds views after teardown.
 */
package digit.android.app.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import digit.android.app.R;

public class SignUpFragment$$ViewBinder<T extends digit.android.app.ui.SignUpFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description if the id is absent from the layout,
        // and castView checks that the view's type matches the field's declared type.
        target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.password = finder.castView(finder.findRequiredView(source, R.id.password, "field 'password'"), R.id.password, "field 'password'");
        target.mobileNumber = finder.castView(finder.findRequiredView(source, R.id.mobileNumber, "field 'mobileNumber'"), R.id.mobileNumber, "field 'mobileNumber'");
        // The button view is looked up once and used for both the field and the click listener, so
        // its description names both.
        View view = finder.findRequiredView(source, R.id.signUpButton, "field 'signUpButton' and method 'clickSignUp'");
        target.signUpButton = finder.castView(view, R.id.signUpButton, "field 'signUpButton'");
        // ButterKnife's DebouncingOnClickListener ignores repeat clicks that arrive while one is
        // still being handled, so a quick double tap calls clickSignUp once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSignUp();
            }
        });
        target.inputMobileNumber = finder.castView(finder.findRequiredView(source, R.id.inputMobileNumber, "field 'inputMobileNumber'"), R.id.inputMobileNumber, "field 'inputMobileNumber'");
        // The field name does not match its layout id, input_layout_password.
        target.inputPassword = finder.castView(finder.findRequiredView(source, R.id.input_layout_password, "field 'inputPassword'"), R.id.input_layout_password, "field 'inputPassword'");
        target.rootView = finder.castView(finder.findRequiredView(source, R.id.main_content, "field 'rootView'"), R.id.main_content, "field 'rootView'");
    }

    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.password = null;
        target.mobileNumber = null;
        target.signUpButton = null;
        target.inputMobileNumber = null;
        target.inputPassword = null;
        target.rootView = null;
    }
}
