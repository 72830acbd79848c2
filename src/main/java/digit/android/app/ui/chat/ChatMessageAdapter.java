/*
 * Backs the chat RecyclerView with an ordered list of messages, and for each position picks either
 * a plain message view or a rich card view. Every view it creates gets the adapter itself as its
 * click callback. The adapter forwards sends and ledger taps to the interaction passed to its
 * constructor, when that is non-null. Binding records which ids have animated, so only the newest
 * message animates, and only once.
 */
package digit.android.app.ui.chat;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import digit.android.app.api.messages.ApiMessagesResponse;
import digit.android.app.api.messages.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<GenericChatMessageViewHolder> implements digit.android.app.ui.chat.ChatMessageViewInteraction {
    private final List<Message> messages = new ArrayList<>();

    private int CHAT_MESSAGE_VIEW_TYPE = 0;
    private int CHAT_MESSAGE_RICH_CARD_VIEW_TYPE = 1;
    /**
     * Ids of messages that have already animated. The list only grows, so an id animates at most
     * once per adapter instance.
     */
    private ArrayList<String> messagesAnimatedAlready = new ArrayList<>();
    private ChatMessageViewInteraction mChatMessageViewInteraction;

    /**
     * Inside the class body this simple name means this nested interface, which is why the
     * implements clause spells out the package-level one.
     */
    interface ChatMessageViewInteraction {
        void sendMessageFromChatMessageViewInteraction(String message, String source);
        void viewLedgerFromChatMessageViewInteraction(String ledgerId, View view);
    }

    ChatMessageAdapter(ChatMessageViewInteraction chatMessageViewInteraction) {
        mChatMessageViewInteraction = chatMessageViewInteraction;
    }

    /**
     * Replaces the whole list and then signals a full refresh; a null response leaves the list
     * empty.
     */
    public void init(ApiMessagesResponse models) {
        messages.clear();
        if (models != null) {
            Collections.addAll(messages, models.messages);
        }
        notifyDataSetChanged();
    }

    public String getFirstId() {
        return messages.size() > 0 ? messages.get(0).id : null;
    }

    @Override
    public GenericChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GenericChatMessageViewHolder viewHolder;
        if(viewType == CHAT_MESSAGE_RICH_CARD_VIEW_TYPE) {
            ChatMessageRichCardView view = new ChatMessageRichCardView(parent.getContext());
            viewHolder = new ChatMessageRichCardViewHolder(view);
            view.setChatMessageViewInteraction(this);
        } else {
            ChatMessageView view = new ChatMessageView(parent.getContext());
            view.setChatMessageViewInteraction(this);
            viewHolder = new ChatMessageViewHolder(view);
        }
        // Full width, so a row is laid out at the width it was measured at.
        viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GenericChatMessageViewHolder holder, int position) {
        Message message = messages.get(position);
        // Only the last position animates, and only on the first bind of its id. With 5 messages,
        // binding position 4 with id "x" animates and records "x"; scrolling back and rebinding it
        // does not animate.
        boolean shouldAnimate = (position == messages.size()-1) && ! messagesAnimatedAlready.contains(message.id);
        if(shouldAnimate) {
            messagesAnimatedAlready.add(message.id);
        }
        holder.setMessage(message, shouldAnimate);
    }

    @Override
    public int getItemViewType(int position) {
        int messageViewType = CHAT_MESSAGE_VIEW_TYPE;
        Message currentMessage = messages.get(position);
        // Falls back to the plain view unless the card is valid and every one of its rows can
        // produce a view.
        if(currentMessage.hasValidRichCard() && RichCardRowView.allRowsHaveValidView(currentMessage.richCard.richCardRows)) {
            messageViewType = CHAT_MESSAGE_RICH_CARD_VIEW_TYPE;
        }
        return messageViewType;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Inserts without any notify call, so the RecyclerView only learns of the change through a
     * later notify.
     */
    void addToBeginning(Message message) {
        messages.add(0, message);
    }

    void addToEnd(Message message) {
        messages.add(message);
    }

    @Override
    public void clickedToSendMessage(String message, String source) {
        if(mChatMessageViewInteraction != null) {
            mChatMessageViewInteraction.sendMessageFromChatMessageViewInteraction(message, source);
        }
    }

    @Override
    public void clickedToViewLedger(String ledgerId, View view) {
        if(mChatMessageViewInteraction != null) {
            mChatMessageViewInteraction.viewLedgerFromChatMessageViewInteraction(ledgerId, view);
        }
    }
}
