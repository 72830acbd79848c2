/*
 * Holds a chat message view, keeps the bound message for its string form, and passes each bind on
 * to the view.
 */
package digit.android.app.ui.chat;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import digit.android.app.api.messages.Message;

public class GenericChatMessageViewHolder extends RecyclerView.ViewHolder {

    public final GenericChatMessageView view;
    private Message mMessage;

    public GenericChatMessageViewHolder(final FrameLayout view) {
        super(view);
        // The FrameLayout passed in must be a GenericChatMessageView, or this cast fails.
        this.view = (GenericChatMessageView) view;
    }

    @Override
    public String toString() {
        return super.toString() + " " + (mMessage != null && mMessage.body != null ? mMessage.body : "No message available");
    }

    public void setMessage(Message message, boolean shouldAnimate) {
        mMessage = message;
        view.setMessage(message, shouldAnimate);
    }
}
