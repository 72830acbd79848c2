/*
 * Finds the subheader text view of a SubheaderTextSpacerView by resource id, casts it to the
 * field's type and stores it; unbind sets that field back to null.
 */
package digit.android.app.ui.chat;

import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

public class SubheaderTextSpacerView$$ViewBinder<T extends SubheaderTextSpacerView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.subHeaderText, "field 'mSubheaderTextView'");
    target.mSubheaderTextView = finder.castView(view, R.id.subHeaderText, "field 'mSubheaderTextView'");
  }

  @Override public void unbind(T target) {
    target.mSubheaderTextView = null;
  }
}
