package digit.android.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.R;

/**
 * Binds the fragment's view fields by id; findRequiredView throws if a view is missing from the
 * layout.
 */
public class AddPhoneNumberFragment$$ViewBinder<T extends digit.android.app.ui.AddPhoneNumberFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;

    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");

    view = (View) finder.findRequiredView(source, R.id.mobileNumber, "field 'mobileNumber'");
    target.mobileNumber = (EditText) finder.castView(view, R.id.mobileNumber, "field 'mobileNumber'");
    view = (View) finder.findRequiredView(source, R.id.inputMobileNumber, "field 'inputMobileNumber'");
    target.inputMobileNumber = (TextInputLayout) finder.castView(view, R.id.inputMobileNumber, "field 'inputMobileNumber'");
    view = (View) finder.findRequiredView(source, R.id.addPhoneNumberButton, "field 'addPhoneNumberButton' and method 'clickAddPhone'");
    target.addPhoneNumberButton = (Button) finder.castView(view, R.id.addPhoneNumberButton, "field 'addPhoneNumberButton'");
    // The debouncing listener drops rapid repeat taps, so a double tap sends one submit.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.clickAddPhone();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // After unbind these fields are null, so fragment code touching them later throws.
    target.mToolbar = null;
    target.mobileNumber = null;
    target.inputMobileNumber = null;
    target.addPhoneNumberButton = null;
  }
}
