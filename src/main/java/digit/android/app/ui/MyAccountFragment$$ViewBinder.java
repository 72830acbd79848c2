/*
 * Copies the views of the my-account screen into the fields of a MyAccountFragment, and clears
 * them again. It does this with ButterKnife, looking each view up by its id in the inflated
 * layout. bind fills the fields and unbind sets the same thirteen fields back to null.
 */
package digit.android.app.ui;

import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

/**
 * Works for MyAccountFragment or any subclass, so one binder covers every target that has these
 * package-visible fields.
 */
public class MyAccountFragment$$ViewBinder<T extends MyAccountFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up as required, so a layout missing any of these ids makes binding fail
   * with the quoted field description instead of leaving a null field. castView then narrows the
   * View to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bottomSheet, "field 'bottomSheet'");
    target.bottomSheet = finder.castView(view, R.id.bottomSheet, "field 'bottomSheet'");
    view = finder.findRequiredView(source, R.id.bottomSheetLayout, "field 'bottomSheetLayout'");
    target.bottomSheetLayout = finder.castView(view, R.id.bottomSheetLayout, "field 'bottomSheetLayout'");
    view = finder.findRequiredView(source, R.id.referralLink, "field 'referralLink'");
    target.referralLink = finder.castView(view, R.id.referralLink, "field 'referralLink'");
    view = finder.findRequiredView(source, R.id.edit, "field 'edit'");
    target.edit = finder.castView(view, R.id.edit, "field 'edit'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
    target.phone = finder.castView(view, R.id.phone, "field 'phone'");
    view = finder.findRequiredView(source, R.id.accountName, "field 'accountName'");
    target.accountName = finder.castView(view, R.id.accountName, "field 'accountName'");
    // bankAccountChangeView, signOut and helpCenter are declared as plain View, so the found view
    // is assigned without a cast.
    view = finder.findRequiredView(source, R.id.bankAccountChangeView, "field 'bankAccountChangeView'");
    target.bankAccountChangeView = view;
    view = finder.findRequiredView(source, R.id.signOut, "field 'signOut'");
    target.signOut = view;
    view = finder.findRequiredView(source, R.id.helpCenter, "field 'helpCenter'");
    target.helpCenter = view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.profileHeader, "field 'mProfileHeader'");
    target.mProfileHeader = finder.castView(view, R.id.profileHeader, "field 'mProfileHeader'");
  }

  /**
   * Clears exactly the fields bind set. The fragment then holds no reference to views from a
   * torn-down layout.
   */
  @Override public void unbind(T target) {
    target.bottomSheet = null;
    target.bottomSheetLayout = null;
    target.referralLink = null;
    target.edit = null;
    target.name = null;
    target.email = null;
    target.phone = null;
    target.accountName = null;
    target.bankAccountChangeView = null;
    target.signOut = null;
    target.helpCenter = null;
    target.mToolbar = null;
    target.mProfileHeader = null;
  }
}
