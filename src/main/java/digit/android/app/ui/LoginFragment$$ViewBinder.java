/*
 * Wires a LoginFragment's views after its layout is inflated. bind looks up each id in the source,
 * casts it to the field's type and assigns it. It also gives the sign-in button and the
 * forgot-password link click listeners that call back into the fragment. unbind clears the same
 * eight fields so the fragment no longer holds the views, but the click listeners stay attached to
 * them.
 */
package digit.android.app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required: if an id is missing from the layout, findRequiredView fails the
    // bind with an error that quotes the description string.
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.signInButton, "field 'signInButton' and method 'onClickSignIn'");
    target.signInButton = finder.castView(view, R.id.signInButton, "field 'signInButton'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // starts one sign-in; the clicked view is passed on to onClickSignIn.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickSignIn(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.forgot, "field 'forgotPassword' and method 'onClickForgot'");
    target.forgotPassword = finder.castView(view, R.id.forgot, "field 'forgotPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // onClickForgot takes no view, so the clicked view is dropped here.
        target.onClickForgot();
      }
    });
    view = finder.findRequiredView(source, R.id.inputEmail, "field 'inputEmail'");
    target.inputEmail = finder.castView(view, R.id.inputEmail, "field 'inputEmail'");
    view = finder.findRequiredView(source, R.id.input_layout_password, "field 'inputPassword'");
    target.inputPassword = finder.castView(view, R.id.input_layout_password, "field 'inputPassword'");
    view = finder.findRequiredView(source, R.id.main_content, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.main_content, "field 'rootView'");
  }

  @Override public void unbind(T target) {
    target.email = null;
    target.password = null;
    target.mToolbar = null;
    target.signInButton = null;
    target.forgotPassword = null;
    target.inputEmail = null;
    target.inputPassword = null;
    target.rootView = null;
  }
}
