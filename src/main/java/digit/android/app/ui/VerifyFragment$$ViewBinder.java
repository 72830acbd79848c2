/*
 * Binds the verify screen's views into a VerifyFragment: bind finds each required view by resource
 * ID, casts it to the field's type and assigns it, and sends the submit button's clicks to
 * clickSubmit; unbind clears the same five fields.
 */
package digit.android.app.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import digit.android.app.R;

public class VerifyFragment$$ViewBinder<T extends VerifyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    // This one looked-up view fills the submitButton field and also gets the click listener below,
    // so the listener must be set before view is reassigned.
    view = finder.findRequiredView(source, R.id.submitButton, "field 'submitButton' and method 'clickSubmit'");
    target.submitButton = finder.castView(view, R.id.submitButton, "field 'submitButton'");
    // The debouncing listener stops a rapid second tap from calling clickSubmit again before the
    // first is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickSubmit();
      }
    });
    view = finder.findRequiredView(source, R.id.input_layout_password, "field 'inputPassword'");
    target.inputPassword = finder.castView(view, R.id.input_layout_password, "field 'inputPassword'");
    view = finder.findRequiredView(source, R.id.actionBarShadowPreLollipop, "field 'actionBarShadowPreLollipop'");
    // Stored as a plain View, so no cast is needed.
    target.actionBarShadowPreLollipop = view;
  }

  /**
   * Sets to null every field that bind filled, so the fragment holds no views afterwards.
   */
  @Override public void unbind(T target) {
    target.password = null;
    target.mToolbar = null;
    target.submitButton = null;
    target.inputPassword = null;
    target.actionBarShadowPreLollipop = null;
  }
}
