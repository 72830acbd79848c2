package digit.android.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.R;

/**
 * Every field is looked up with findRequiredView, so binding fails if the layout lacks any of
 * these ids.
 */
public class SignUpFragment$$ViewBinder<T extends digit.android.app.ui.SignUpFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mToolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
        target.password = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.password, "field 'password'"), R.id.password, "field 'password'");
        target.mobileNumber = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.mobileNumber, "field 'mobileNumber'"), R.id.mobileNumber, "field 'mobileNumber'");
        View view = (View) finder.findRequiredView(source, R.id.signUpButton, "field 'signUpButton' and method 'clickSignUp'");
        target.signUpButton = (Button) finder.castView(view, R.id.signUpButton, "field 'signUpButton'");
        // Taps that follow one another in quick succession are ignored, so a single burst runs
        // clickSignUp once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickSignUp();
            }
        });
        target.inputMobileNumber = (TextInputLayout) finder.castView((View) finder.findRequiredView(source, R.id.inputMobileNumber, "field 'inputMobileNumber'"), R.id.inputMobileNumber, "field 'inputMobileNumber'");
        // The layout id is input_layout_password, not the field name.
        target.inputPassword = (TextInputLayout) finder.castView((View) finder.findRequiredView(source, R.id.input_layout_password, "field 'inputPassword'"), R.id.input_layout_password, "field 'inputPassword'");
        target.rootView = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.main_content, "field 'rootView'"), R.id.main_content, "field 'rootView'");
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
