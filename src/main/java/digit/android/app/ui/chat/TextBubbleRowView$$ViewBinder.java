/*
 * Binds the view with id text from an inflated layout into TextBubbleRowView's textView field, and
 * clears that field again on unbind.
 */
package digit.android.app.ui.chat;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.ButterKnife;

import digit.android.app.R;

public class TextBubbleRowView$$ViewBinder<T extends digit.android.app.ui.chat.TextBubbleRowView> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no view with this id, and the quoted description
    // names the field in that error.
    view = finder.findRequiredView(source, digit.android.app.R.id.text, "field 'textView'");
    target.textView = finder.castView(view, digit.android.app.R.id.text, "field 'textView'");
  }

  @Override public void unbind(T target) {
    target.textView = null;
  }
}
