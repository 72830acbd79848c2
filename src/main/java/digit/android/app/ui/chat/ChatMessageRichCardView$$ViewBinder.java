/*
 * Connects the four layout children of a rich card view to its fields by id, and clears them again
 * on unbind.
 */
package digit.android.app.ui.chat;

import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

public class ChatMessageRichCardView$$ViewBinder<T extends ChatMessageRichCardView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and the quoted text names the field in the error raised when the id
    // is absent. castView converts the found view to the field's declared type.
    view = finder.findRequiredView(source, R.id.viewContainer, "field 'viewContainer'");
    target.viewContainer = finder.castView(view, R.id.viewContainer, "field 'viewContainer'");
    view = finder.findRequiredView(source, R.id.rich_card_container, "field 'richCardContainer'");
    target.richCardContainer = finder.castView(view, R.id.rich_card_container, "field 'richCardContainer'");
    view = finder.findRequiredView(source, R.id.detail_caret, "field 'detailCaretImageButton'");
    target.detailCaretImageButton = finder.castView(view, R.id.detail_caret, "field 'detailCaretImageButton'");
    view = finder.findRequiredView(source, R.id.text_bubble_row_container, "field 'textBubbleRowContainer'");
    target.textBubbleRowContainer = finder.castView(view, R.id.text_bubble_row_container, "field 'textBubbleRowContainer'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the view references after unbind.
    target.viewContainer = null;
    target.richCardContainer = null;
    target.detailCaretImageButton = null;
    target.textBubbleRowContainer = null;
  }
}
