/*
 * Renders one chat message whose rich card is built from row views. Each row that yields a view
 * goes either into the text bubble container or into the bordered card container. setMessage
 * clears the previous content before rebuilding, so a recycled instance does not keep rows from an
 * earlier message. Row views report taps back through this view, which turns them into send
 * requests. A tap on the whole container opens the ledger when a row or the card asks for the
 * ledger transition.
 */
package digit.android.app.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.ButterKnife;

import digit.android.app.R;
import digit.android.app.api.messages.Message;
import digit.android.app.api.messages.RichCardRow;
import digit.android.app.base.util.Views;

public class ChatMessageRichCardView extends GenericChatMessageView implements RichCardRowView.InteractionHandler {
    private Message message = null;
    PercentRelativeLayout viewContainer;
    LinearLayout richCardContainer;
    ImageButton detailCaretImageButton;
    LinearLayout textBubbleRowContainer;
    private ChatMessageViewInteraction mChatMessageViewInteraction;
    /**
     * Set when any loaded row asks its parent to drop the border; reset in prepareForReuse.
     */
    private boolean configureForGoalmoji = false;
    private boolean shouldAnimateRows = false;

    @Override
    public void setChatMessageViewInteraction(ChatMessageViewInteraction chatMessageViewInteraction) {
        mChatMessageViewInteraction = chatMessageViewInteraction;
    }

    public ChatMessageRichCardView(Context context) {
        this(context, null);
    }

    public ChatMessageRichCardView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMessageRichCardView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.chat_message_list_rich_card_item, this);
        ButterKnife.bind(this, this);
        Views.setAppDefaultTypeface(this);
    }

    @Override
    public void setMessage(Message message, boolean shouldAnimateRows) {
        this.message = message;
        // Must run before updateUi, because rows are appended to the containers; otherwise the
        // click listener and border flag would carry over from the previous message.
        prepareForReuse();
        this.shouldAnimateRows = shouldAnimateRows;
        updateUi();
        invalidate();
    }

    private void prepareForReuse() {
        richCardContainer.removeAllViews();
        textBubbleRowContainer.removeAllViews();
        viewContainer.setOnClickListener(null);
        configureForGoalmoji = false;
    }

    private void updateUi() {
        if (message.richCard != null && message.richCard.richCardRows != null) {
            detailCaretImageButton.setVisibility(INVISIBLE);

            boolean shouldShowCaret = false;
            for (RichCardRow richCardRow : message.richCard.richCardRows) {
                // The first non-null row that links to the ledger, or any non-null row when the
                // card itself does, narrows the card to 85% width, makes the container not
                // clickable, sets the ledger click on viewContainer, and ends the loop. Rows
                // checked before it set 95% width instead. A null row always takes the else
                // branch.
                if (richCardRow != null && (richCardRow.shouldHaveTransitionToLedger() || message.richCard.shouldHaveTransitionToLedger())) {
                    PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) richCardContainer.getLayoutParams();
                    PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();

                    info.widthPercent = 0.85f;

                    richCardContainer.setClickable(false);
                    // The row's own ledger id takes precedence over the card's.
                    String appropriateLedgerId = richCardRow.ledgerId != null ? richCardRow.ledgerId : message.richCard.ledgerId;
                    addOnClickListenerIfNeeded(appropriateLedgerId);
                    break;
                } else {
                    detailCaretImageButton.setVisibility(INVISIBLE);
                    PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) richCardContainer.getLayoutParams();
                    PercentLayoutHelper.PercentLayoutInfo info = layoutParams.getPercentLayoutInfo();
                    info.widthPercent = 0.95f;
                    richCardContainer.setClickable(true);
                }
            }

            int rowCount = 0;
            for (RichCardRow richCardRow : message.richCard.richCardRows) {
                // Counts every row, including those that yield no view, so a row is marked last
                // only if the final list entry produces one. With three rows where the third
                // yields null, no row is marked last.
                rowCount++;

                RichCardRowView richCardRowView = RichCardRowView.loadRowView(richCardRow);
                if(richCardRowView == null) {
                    continue;
                }

                richCardRowView.setShouldAnimate(this.shouldAnimateRows);
                richCardRowView.setInteractionHandler(this);

                if (rowCount == message.richCard.richCardRows.size()) {
                    richCardRowView.setIsLastRow();
                }

                if (richCardRowView.shouldRemoveParentBorder()) {
                    configureForGoalmoji = true;
                }

                // The caret is shown only if the card, or some row that produced a view, has a
                // ledger id.
                if (richCardRow.ledgerId != null || message.richCard.ledgerId != null) {
                    shouldShowCaret = true;
                }

                // Text bubble rows sit outside the bordered card container.
                if(richCardRowView instanceof TextBubbleRowView) {
                    textBubbleRowContainer.addView(richCardRowView);
                } else {
                    richCardContainer.addView(richCardRowView);
                }
            }
            configureForGoalmojiIfNeeded(configureForGoalmoji);
            richCardContainer.invalidate();
            richCardContainer.forceLayout();
            // Replaces the INVISIBLE set earlier with VISIBLE or GONE.
            updateCaretDisplay(shouldShowCaret);
        }
    }

    private void updateCaretDisplay(boolean shouldShowCaret) {
        int caretViewVisibility = shouldShowCaret ? VISIBLE : GONE;
        detailCaretImageButton.setVisibility(caretViewVisibility);
    }

    private void addOnClickListenerIfNeeded(String ledgerId) {
        viewContainer.setOnClickListener(view -> {
            clickedRichCardContainer(ledgerId, view);
        });
    }

    private void clickedRichCardContainer(String ledgerId, View view) {
        if(mChatMessageViewInteraction != null) {
            mChatMessageViewInteraction.clickedToViewLedger(ledgerId, view);
        }
    }

    @Override
    void clickedToSend(String text) {
        super.clickedToSend(text);
        if(mChatMessageViewInteraction != null) {
            mChatMessageViewInteraction.clickedToSendMessage(text, "RichCardAction");
        }
    }

    @Override
    public void clickedMubbleCommandText(String command) {
        clickedToSend(command);
    }

    @Override
    public void clickedActionableText(String command) {
        clickedToSend(command);
    }

    private void configureForGoalmojiIfNeeded(boolean removeParentBorder) {
        // A goal summary row, for example, reports true, so a card containing one loses its border
        // drawable.
        if(removeParentBorder) {
            richCardContainer.setBackground(null);
        } else {
            richCardContainer.setBackground(getResources().getDrawable(R.drawable.rich_card_border_background));
        }
    }
}
