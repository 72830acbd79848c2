/*
 * Binds the view with id text_spacer_text_view into TextSpacerView's spacerTextView field,
 * throwing if the layout lacks it, and nulls the field again on unbind.
 */
package digit.android.app.ui.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import digit.android.app.R;

public class TextSpacerView$$ViewBinder<T extends digit.android.app.ui.chat.TextSpacerView> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, digit.android.app.R.id.text_spacer_text_view, "field 'spacerTextView'");
    // castView casts the found view to the declared type of spacerTextView.
    target.spacerTextView = finder.castView(view, digit.android.app.R.id.text_spacer_text_view, "field 'spacerTextView'");
  }

  @Override public void unbind(T target) {
    target.spacerTextView = null;
  }
}
