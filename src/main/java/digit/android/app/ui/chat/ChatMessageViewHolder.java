/*
 * Holds a plain chat message view, cast from the FrameLayout the base holder receives, and adds
 * the message body to its string form.
 */
package digit.android.app.ui.chat;

import android.widget.FrameLayout;

import digit.android.app.api.messages.Message;

public class ChatMessageViewHolder extends GenericChatMessageViewHolder {
    public ChatMessageView view;
    public Message message;

    public ChatMessageViewHolder(final FrameLayout view) {
        super(view);
        this.view = (ChatMessageView) view;
    }

    @Override
    public String toString() {
        return super.toString() + " '" + message.body;
    }
}
