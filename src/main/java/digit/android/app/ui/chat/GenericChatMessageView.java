/*
 * Base for chat message views: a FrameLayout whose interaction, message and send hooks do nothing
 * until a subclass overrides them.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import digit.android.app.api.messages.Message;

public abstract class GenericChatMessageView extends FrameLayout {
    public GenericChatMessageView(final Context context) {
        super(context);
    }

    public GenericChatMessageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void setChatMessageViewInteraction(ChatMessageViewInteraction chatMessageViewInteraction) {

    }

    /**
     * Binds without animation by delegating to the two-argument form.
     */
    void setMessage(Message message) {
        setMessage(message, false);
    }

    void setMessage(Message message, boolean animate) {

    }

    void clickedToSend(String text) {

    }
}
