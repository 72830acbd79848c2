/*
 * Holds a rich card view, cast from the FrameLayout given to the base holder; the message field is
 * not set here.
 */
package digit.android.app.ui.chat;

import android.widget.FrameLayout;

import digit.android.app.api.messages.Message;

public class ChatMessageRichCardViewHolder extends GenericChatMessageViewHolder {
    public ChatMessageRichCardView richCardView;
    public Message message;

    public ChatMessageRichCardViewHolder(final FrameLayout view) {
        super(view);
        richCardView = (ChatMessageRichCardView) view;
    }
}
