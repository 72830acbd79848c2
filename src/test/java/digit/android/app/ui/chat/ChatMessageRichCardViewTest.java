/*
 * Builds ChatMessageRichCardView from a message whose card holds one row of each supported type.
 * It checks the view class made for each row, the text and progress it shows, and what each
 * clickable part reports through ChatMessageViewInteraction. A second test checks how
 * ChatMessageAdapter chooses between the plain and the rich-card view type. Messages are written
 * as single-quoted JSON and converted by message before deserializing.
 */
package digit.android.app.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.percentlayout.widget.PercentRelativeLayout;

import digit.android.app.api.messages.ApiMessagesResponse;
import digit.android.app.api.messages.Message;
import digit.android.app.base.util.Jsons;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageRichCardViewTest {
    /**
     * Single quotes become double quotes in message. The backticks around Balance become real
     * quotes, which ChatFragmentTest-style parsing turns into a clickable command in the text
     * bubble.
     */
    private static final String ROWS = "["
            + "{'_id':'r1','type':'SavingsBalanceHeader','text':'Savings','money':{'amount':120.5,'display':'$120.50'}},"
            + "{'_id':'r2','type':'Transaction','text':'Saved','money':{'amount':5,'display':'+ $5.00'}},"
            + "{'_id':'r3','type':'Goalmoji','emoji':'\u2708','text':'Trip','currentMoney':{'amount':50,'display':'$50'},"
            + "'targetMoney':{'amount':200,'display':'$200'},'action':'goal trip','ledgerId':'L2'},"
            + "{'_id':'r4','type':'GoalSummary','emoji':'\u2708','text':'Beach','currentMoney':{'amount':50,'display':'$50'},"
            + "'targetMoney':{'amount':200,'display':'$200'},'date':1462104000000},"
            + "{'_id':'r5','type':'Mubble','text':'Reply {yes}'},"
            + "{'_id':'r6','type':'TextSpacer','text':'This week'},"
            + "{'_id':'r7','type':'FundSummary','text':'Rainy day'},"
            + "{'_id':'r8','type':'TextBubbleRow','text':'Try `Balance` now'}]";

    /**
     * The recording interaction adds sends as "message / source" and ledger clicks as their id, so
     * the test can compare all of them at the end.
     */
    private final List<String> sent = new ArrayList<>();
    private final List<String> ledgers = new ArrayList<>();
    private final ChatMessageViewInteraction interaction = new ChatMessageViewInteraction() {
        @Override public void clickedToSendMessage(String message, String source) {
            sent.add(message + " / " + source);
        }

        @Override public void clickedToViewLedger(String ledgerId, View view) {
            ledgers.add(ledgerId);
        }
    };

    /**
     * The card fragment is spliced into a message with fixed id and body. The two replace calls
     * run in this order, so backticks can supply apostrophes without being turned into double
     * quotes.
     */
    private static Message message(String card) {
        return (Message) Jsons.deserializeFromJson(("{'id':'m1','body':'Your goals'" + card + "}").replace('\'', '"').replace('`', '\''), Message.class);
    }

    @Test
    public void everyChatRowTypeIsBuiltAndItsActionsAreSent() {
        ChatMessageRichCardView view = new ChatMessageRichCardView(Robolectric.setupActivity(android.app.Activity.class));
        view.setChatMessageViewInteraction(interaction);
        // The card's ledgerId L1 belongs to the whole card, unlike the row's own L2.
        view.setMessage(message(",'card':{'ledgerId':'L1','rows':" + ROWS + "}"), false);
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder types = new StringBuilder();
        // Seven rows end up in richCardContainer in order. The TextBubbleRow row goes into its own
        // container, which is why it is checked separately.
        for (int i = 0; i < view.richCardContainer.getChildCount(); i++) {
            types.append(view.richCardContainer.getChildAt(i).getClass().getSimpleName()).append(' ');
        }
        assertEquals("SavingsBalanceHeaderView TransactionView GoalmojiView GoalSummaryView MubbleView TextSpacerView FundSummaryView ",
                types.toString());
        assertTrue(view.textBubbleRowContainer.getChildAt(0) instanceof TextBubbleRowView);
        assertEquals("SAVINGS $120.50 Saved $5.00", ChatFragmentTest.texts(row(view, 0)) + " " + ChatFragmentTest.texts(row(view, 1)));
        assertTrue(ChatFragmentTest.texts(row(view, 3)), ChatFragmentTest.texts(row(view, 3)).endsWith("Beach $50 $200 May 1st, 2016"));
        // The asserted fill is 26.5, and the Goalmoji bar's width percent is 0.2775, for the same
        // 50 of 200.
        assertEquals(26.5f, ((GoalSummaryView) row(view, 3)).mProgressBar.getProgress(), 0.001f);
        assertEquals("Reply  YES", ChatFragmentTest.texts(row(view, 4)));
        assertEquals("THIS WEEK", ChatFragmentTest.texts(row(view, 5)));
        GoalmojiView goal = (GoalmojiView) row(view, 2);
        assertEquals(0.2775f, ((PercentRelativeLayout.LayoutParams) goal.progressBar.getLayoutParams())
                .getPercentLayoutInfo().widthPercent, 0.0001f);
        // a goal with an emoji shows its target and takes the card's border away
        assertEquals("$200", goal.goalAmountBlack.getText().toString());
        // The emoji goal removes the card's background border, and the card still shows the caret
        // because it has a ledger.
        assertEquals(null, view.richCardContainer.getBackground());
        assertEquals(View.VISIBLE, view.detailCaretImageButton.getVisibility());

        ((MubbleView) row(view, 4)).mubbleButton.performClick();
        // Clicking the Goalmoji row sends its action, goal trip, and not its ledger L2.
        goal.goalmojiRowContainer.performClick();
        TextBubbleRowView bubble = (TextBubbleRowView) view.textBubbleRowContainer.getChildAt(0);
        ((Spanned) bubble.textView.getText()).getSpans(0, bubble.textView.length(), ClickableSpan.class)[0].onClick(bubble);
        view.viewContainer.performClick();
        // All three row actions report RichCardAction as their source. Only the container click
        // reaches clickedToViewLedger, with the card's L1.
        assertEquals("[YES / RichCardAction, goal trip / RichCardAction, Balance / RichCardAction]", sent.toString());
        assertEquals("[L1]", ledgers.toString());
    }

    @Test
    public void aMessageIsARichCardOnlyWhenItHasRowsAndEachRowHasAView() {
        // The four messages are no card, an empty row list, one unknown row type, and one known
        // row.
        ApiMessagesResponse response = new ApiMessagesResponse();
        response.messages = new Message[]{
                message(""),
                message(",'card':{'rows':[]}"),
                message(",'card':{'rows':[{'type':'Transaction','text':'a'},{'type':'Unknown','text':'b'}]}"),
                message(",'card':{'rows':[{'type':'TextSpacer','text':'a'}]}")};
        ChatMessageAdapter adapter = new ChatMessageAdapter(null);
        adapter.init(response);
        // Only the last message gets view type 1: a single row without a matching view keeps the
        // whole message plain.
        assertEquals("0 0 0 1", adapter.getItemViewType(0) + " " + adapter.getItemViewType(1) + " "
                + adapter.getItemViewType(2) + " " + adapter.getItemViewType(3));
    }

    /**
     * Returns the row view at the given index among the rich-card rows.
     */
    private static View row(ChatMessageRichCardView view, int index) {
        return ((ViewGroup) view.richCardContainer).getChildAt(index);
    }
}
