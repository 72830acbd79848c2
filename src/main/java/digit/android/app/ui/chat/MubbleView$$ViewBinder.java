/*
 * Finds a MubbleView's container and bottom divider by resource id and stores them on the target;
 * unbind clears both fields.
 */
package digit.android.app.ui.chat;

import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

public class MubbleView$$ViewBinder<T extends MubbleView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mubble_container, "field 'mubbleContainer'");
    target.mubbleContainer = finder.castView(view, R.id.mubble_container, "field 'mubbleContainer'");
    view = finder.findRequiredView(source, R.id.mubble_bottom_divider, "field 'mubbleBottomDivider'");
    // The divider field is a plain View, so no cast is applied.
    target.mubbleBottomDivider = view;
  }

  @Override public void unbind(T target) {
    target.mubbleContainer = null;
    target.mubbleBottomDivider = null;
  }
}
