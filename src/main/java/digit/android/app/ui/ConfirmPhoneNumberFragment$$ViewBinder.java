/*
 * Generated ButterKnife binder that fills ConfirmPhoneNumberFragment's view fields from the
 * inflated layout and wires the confirm button to clickConfirm. unbind nulls the same seven
 * fields, and bind must run before the fragment touches any of them.
 */
package digit.android.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.R;

public class ConfirmPhoneNumberFragment$$ViewBinder<T extends ConfirmPhoneNumberFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView throws if the id is absent from the layout, and castView throws if the view
    // is not the field's type. The quoted text names the field in that error message.
    target.mToolbar = finder.castView(finder.<View>findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.code = finder.castView(finder.<View>findRequiredView(source, R.id.code, "field 'code'"), R.id.code, "field 'code'");
    target.messageConfirm = finder.castView(finder.<View>findRequiredView(source, R.id.messageConfirm, "field 'messageConfirm'"), R.id.messageConfirm, "field 'messageConfirm'");
    target.inputCodeLayout = finder.castView(finder.<View>findRequiredView(source, R.id.inputCodeLayout, "field 'inputCodeLayout'"), R.id.inputCodeLayout, "field 'inputCodeLayout'");
    // A single lookup serves both the field assignment and the click listener below.
    View view = finder.findRequiredView(source, R.id.confirmPhoneNumberButton, "field 'confirmPhoneNumberButton' and method 'clickConfirm'");
    target.confirmPhoneNumberButton = finder.castView(view, R.id.confirmPhoneNumberButton, "field 'confirmPhoneNumberButton'");
    // DebouncingOnClickListener ignores further clicks until the next frame, so a quick double tap
    // calls clickConfirm once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickConfirm();
      }
    });
    target.termsAndConditions = finder.castView(finder.<View>findRequiredView(source, R.id.termsAndConditions, "field 'termsAndConditions'"), R.id.termsAndConditions, "field 'termsAndConditions'");
    target.termsAndConditionsCheckbox = finder.castView(finder.<View>findRequiredView(source, R.id.termsAndConditionsCheckbox, "field 'termsAndConditionsCheckbox'"), R.id.termsAndConditionsCheckbox, "field 'termsAndConditionsCheckbox'");
  }

  @Override public void unbind(T target) {
    // Nulling the references lets the destroyed view hierarchy be collected while the fragment
    // object lives on.
    target.mToolbar = null;
    target.code = null;
    target.messageConfirm = null;
    target.inputCodeLayout = null;
    target.confirmPhoneNumberButton = null;
    target.termsAndConditions = null;
    target.termsAndConditionsCheckbox = null;
  }
}
