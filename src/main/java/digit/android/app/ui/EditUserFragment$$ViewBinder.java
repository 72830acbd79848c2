/*
 * Binds the edit-user fragment's fields to views found by id in the inflated layout, and wires the
 * save button to clickEdit. bind fills all eleven fields in one pass, and unbind sets the same
 * eleven fields back to null.
 */
package digit.android.app.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import digit.android.app.R;

public class EditUserFragment$$ViewBinder<T extends EditUserFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair looks up a view by id and then casts it to the field's declared type. The quoted
    // text names the field in the error raised when the id is absent or the type does not match.
    view = finder.findRequiredView(source, R.id.firstName, "field 'firstName'");
    target.firstName = finder.castView(view, R.id.firstName, "field 'firstName'");
    view = finder.findRequiredView(source, R.id.lastName, "field 'lastName'");
    target.lastName = finder.castView(view, R.id.lastName, "field 'lastName'");
    view = finder.findRequiredView(source, R.id.emailAddress, "field 'emailAddress'");
    target.emailAddress = finder.castView(view, R.id.emailAddress, "field 'emailAddress'");
    view = finder.findRequiredView(source, R.id.mobilePhone, "field 'mobilePhone'");
    target.mobilePhone = finder.castView(view, R.id.mobilePhone, "field 'mobilePhone'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'clickEdit'");
    target.saveButton = finder.castView(view, R.id.saveButton, "field 'saveButton'");
    // DebouncingOnClickListener drops clicks that follow too closely on the previous one, so quick
    // repeated taps do not each call clickEdit.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.clickEdit();
        }
      });
    view = finder.findRequiredView(source, R.id.inputFirstName, "field 'inputFirstName'");
    target.inputFirstName = finder.castView(view, R.id.inputFirstName, "field 'inputFirstName'");
    view = finder.findRequiredView(source, R.id.inputLastName, "field 'inputLastName'");
    target.inputLastName = finder.castView(view, R.id.inputLastName, "field 'inputLastName'");
    view = finder.findRequiredView(source, R.id.inputEmail, "field 'inputEmail'");
    target.inputEmail = finder.castView(view, R.id.inputEmail, "field 'inputEmail'");
    view = finder.findRequiredView(source, R.id.input_layout_phone, "field 'inputPhone'");
    target.inputPhone = finder.castView(view, R.id.input_layout_phone, "field 'inputPhone'");
    view = finder.findRequiredView(source, R.id.actionBarShadowPreLollipop, "field 'actionBarShadowPreLollipop'");
    // The shadow field is a plain View, so the found view is assigned without a cast.
    target.actionBarShadowPreLollipop = view;
  }

  @Override
  public void unbind(T target) {
    // After unbind the fragment holds no view references, and code that touches these fields
    // afterwards sees null.
    target.firstName = null;
    target.lastName = null;
    target.emailAddress = null;
    target.mobilePhone = null;
    target.mToolbar = null;
    target.saveButton = null;
    target.inputFirstName = null;
    target.inputLastName = null;
    target.inputEmail = null;
    target.inputPhone = null;
    target.actionBarShadowPreLollipop = null;
  }
}
