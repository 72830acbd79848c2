package digit.android.app.ui.chat;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import digit.android.app.R;
import digit.android.app.api.common.User;
import digit.android.app.api.messages.Message;
import digit.android.app.base.util.Views;

/**
 * Row view for a message without a rich card: its body in a bubble, on the right in a bubble of
 * its own colour when the signed-in user sent it.
 */
public class ChatMessageView extends GenericChatMessageView {
    /** The sender ApiPostMessageRequest gives a message shown before the server has it. */
    private static final String UNSENT_SENDER_ID = "senderId";
    private final View row;
    private final TextView bodyTextView;

    public ChatMessageView(Context context) {
        super(context);
        inflate(context, R.layout.chat_message_list_item, this);
        row = getChildAt(0);
        bodyTextView = findViewById(R.id.chat_message_body);
        Views.setAppDefaultTypeface(this);
    }

    @Override
    void setMessage(Message message, boolean animate) {
        bodyTextView.setText(message.body);
        boolean own = isOwn(message);
        Resources res = getResources();
        int near = res.getDimensionPixelSize(R.dimen.chat_bubble_near_inset);
        int far = res.getDimensionPixelSize(R.dimen.chat_bubble_far_inset);
        row.setPadding(own ? far : near, row.getPaddingTop(), own ? near : far, row.getPaddingBottom());
        ((LayoutParams) bodyTextView.getLayoutParams()).gravity = own ? Gravity.END : Gravity.START;
        bodyTextView.setBackgroundResource(own ? R.drawable.chat_bubble_own_background : R.drawable.chat_bubble_background);
    }

    /** Sent by the signed-in user, or just sent and not yet back from the server. */
    static boolean isOwn(Message message) {
        User user = User.get();
        return UNSENT_SENDER_ID.equals(message.senderId)
                || (user != null && user.id != null && user.id.equals(message.senderId));
    }
}
