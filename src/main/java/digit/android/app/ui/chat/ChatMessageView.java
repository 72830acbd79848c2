package digit.android.app.ui.chat;

import android.content.Context;
import android.widget.TextView;

import digit.android.app.R;
import digit.android.app.api.messages.Message;
import digit.android.app.base.util.Views;

/**
 * Row view for a message without a rich card: its body in a bubble.
 */
public class ChatMessageView extends GenericChatMessageView {
    private final TextView bodyTextView;

    public ChatMessageView(Context context) {
        super(context);
        inflate(context, R.layout.chat_message_list_item, this);
        bodyTextView = (TextView) findViewById(R.id.chat_message_body);
        Views.setAppDefaultTypeface(this);
    }

    @Override
    void setMessage(Message message, boolean animate) {
        bodyTextView.setText(message.body);
    }
}
