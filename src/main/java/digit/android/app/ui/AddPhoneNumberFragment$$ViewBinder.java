/*
 * Connects the fragment's toolbar, number field, input layout and add button to the inflated
 * views, and routes button clicks to clickAddPhone. bind must run before the fragment touches
 * those fields, and unbind clears them.
 */
package digit.android.app.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import digit.android.app.R;

public class AddPhoneNumberFragment$$ViewBinder<T extends digit.android.app.ui.AddPhoneNumberFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;

    // findRequiredView throws if an id is missing from the layout, so each field is non-null once
    // bind returns.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");

    view = finder.findRequiredView(source, R.id.mobileNumber, "field 'mobileNumber'");
    target.mobileNumber = finder.castView(view, R.id.mobileNumber, "field 'mobileNumber'");
    view = finder.findRequiredView(source, R.id.inputMobileNumber, "field 'inputMobileNumber'");
    target.inputMobileNumber = finder.castView(view, R.id.inputMobileNumber, "field 'inputMobileNumber'");
    view = finder.findRequiredView(source, R.id.addPhoneNumberButton, "field 'addPhoneNumberButton' and method 'clickAddPhone'");
    target.addPhoneNumberButton = finder.castView(view, R.id.addPhoneNumberButton, "field 'addPhoneNumberButton'");
    // The debouncing listener drops rapid repeat taps, so one burst of taps leads to a single
    // clickAddPhone call.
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
    // Nulling the fields drops the fragment's references to the old view hierarchy once it is
    // unbound.
    target.mToolbar = null;
    target.mobileNumber = null;
    target.inputMobileNumber = null;
    target.addPhoneNumberButton = null;
  }
}
