/*
 * Robolectric tests drive ChatFragment inside AppActivity against the HTTP server reached through
 * the StandIn rule, covering loading, paging, sending, keyboards, cards, error dialogs and the
 * review prompt. Each test first calls signIn, which stores the session cookie and user in Prefs
 * where the app reads them. It then opens the chat with openChat; some tests seed server messages
 * with post beforehand. The static controller is shared by openChat, the tests that drive the
 * lifecycle and tearDown, which destroys it after every test. Server answers arrive
 * asynchronously, so assertions wait with StandIn.await on a visible condition, and many match
 * against the flattened text that texts builds.
 */
package digit.android.app.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.common.User;
import digit.android.app.api.keyboard.ApiKeyboardResponse;
import digit.android.app.api.messages.Message;
import digit.android.app.base.util.Jsons;
import digit.android.app.base.util.Prefs;
import digit.android.app.ui.AppActivity;
import digit.android.app.ui.LedgerDetailFragment;
import digit.android.app.ui.view.DigitChatKeyboardLayoutManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    /**
     * The rule must be a public field for JUnit to apply it; its server field supplies the base
     * URL that request builds on.
     */
    @Rule public StandIn standIn = new StandIn();

    /**
     * Waiting on the stored referral answer means the messages and keyboard have already been
     * applied, so all three loads can be checked at once. The greeting must come before the
     * balance line in the rendered text.
     */
    @Test
    public void openingLoadsMessagesThenKeyboardThenReferral() {
        // Every test signs in before opening the chat, because the chat's requests carry the
        // cookie that signIn leaves in Prefs.
        signIn(standIn);
        ChatFragment chat = openChat();
        StandIn.await(() -> Prefs.getString(R.string.API_REFERRAL_RESPONSE_PREFS_KEY) != null);

        assertEquals(2, chat.recyclerView.getAdapter().getItemCount());
        String shown = texts(chat.recyclerView);
        assertTrue(shown, shown.indexOf("Hi! I'm your") < shown.indexOf("So far you have $"));
        assertEquals(View.VISIBLE, chat.allKeyboardContainer.getVisibility());
        assertTrue(texts(chat.commandKeyboardLayout).startsWith("SUGGESTED Balance Pause Help MOVE MONEY"));
    }

    @Test
    public void pullToRefreshPrependsTheOlderPageOnce() {
        signIn(standIn);
        for (int i = 0; i < 15; i++) post(standIn, "Refer");
        ChatFragment chat = openChat();
        StandIn.await(() -> chat.allKeyboardContainer.getVisibility() == View.VISIBLE);
        // Fifteen posts each add the user's message and a reply, so the server holds 2 + 30 = 32
        // messages. The first page shows 30 of them, leaving the two opening messages for the next
        // page.
        assertEquals(30, chat.recyclerView.getAdapter().getItemCount());

        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(chat.swipeRefreshLayout, "mListener")).onRefresh();
        // The refresh listener is fetched reflectively and called directly, standing in for a
        // swipe gesture. Prepending the older page raises the count from 30 to exactly 32.
        StandIn.await(() -> chat.recyclerView.getAdapter().getItemCount() == 32);
        List<Message> messages = ReflectionHelpers.getField(chat.recyclerView.getAdapter(), "messages");
        assertTrue(messages.get(0).body.startsWith("Hi! I'm your"));
        assertTrue(messages.get(1).body.startsWith("So far you have"));
        assertEquals("Refer", messages.get(2).body);
        // Distinct ids confirm that the older page was added once and did not overlap the first
        // page. The spinner must also be stopped once the page arrives.
        assertEquals(32, messages.stream().map(m -> m.id).distinct().count());
        assertFalse(chat.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void typedTextIsSentByButtonOrKeyboardActionButBlankIsNot() {
        signIn(standIn);
        ChatFragment chat = openChat();
        StandIn.await(() -> chat.allKeyboardContainer.getVisibility() == View.VISIBLE);

        // A blank entry must not be sent, so the count stays at the two opening messages.
        chat.textEditText.setText("   ");
        chat.execute.performClick();
        assertEquals(2, chat.recyclerView.getAdapter().getItemCount());
        chat.textEditText.setText("Help");
        // With text present, the send icon switches from grey to blue. After the send it is grey
        // again and the field is cleared.
        assertEquals(R.drawable.ic_send_blue, shadowOf(chat.sendImage.getDrawable()).getCreatedFromResId());
        chat.execute.performClick();
        // Each send adds two items, the user's text and the reply, so the count goes from 2 to 4
        // and then to 6 after the keyboard's send action.
        StandIn.await(() -> chat.recyclerView.getAdapter().getItemCount() == 4);
        assertTrue(texts(chat.recyclerView), texts(chat.recyclerView).contains("Help Here's what I can do:"));
        assertEquals("", chat.textEditText.getText().toString());
        assertEquals(R.drawable.ic_send_gray_48px, shadowOf(chat.sendImage.getDrawable()).getCreatedFromResId());

        chat.textEditText.setText("Refer");
        chat.textEditText.onEditorAction(EditorInfo.IME_ACTION_SEND);
        StandIn.await(() -> chat.recyclerView.getAdapter().getItemCount() == 6);
        assertTrue(texts(chat.recyclerView), texts(chat.recyclerView).contains("Invite friends with your link"));
    }

    @Test
    public void theUsersOwnMessagesSitOnTheRightAndTheAssistantsOnTheLeft() {
        signIn(standIn);
        // The message is posted before the chat opens, so it arrives with the server's stored
        // sender rather than a local one.
        post(standIn, "Cancel"); // kept by the server with the user's id
        ChatFragment chat = openChat();
        StandIn.await(() -> chat.allKeyboardContainer.getVisibility() == View.VISIBLE);
        chat.sendText("Refer"); // shown with the request's placeholder sender
        StandIn.await(() -> chat.recyclerView.getAdapter().getItemCount() == 6);

        // Only the laid-out children are read. Each contributes the first letter of its body and R
        // or L from its gravity.
        StringBuilder sides = new StringBuilder();
        for (int i = 0; i < chat.recyclerView.getChildCount(); i++) {
            TextView body = chat.recyclerView.getChildAt(i).findViewById(R.id.chat_message_body);
            sides.append(body.getText().charAt(0)).append(((FrameLayout.LayoutParams) body.getLayoutParams()).gravity == Gravity.END ? "R " : "L ");
        }
        // The expected ending reads Cancel on the right, its reply on the left, Refer on the right
        // and its Invite reply on the left. Both ways a user message can arrive must therefore
        // land on the same side.
        assertTrue(sides.toString(), sides.toString().endsWith("CR OL RR IL "));
    }

    @Test
    public void selectorSwitchesKeyboardsAndACommandButtonSendsItself() {
        signIn(standIn);
        ChatFragment chat = openChat();
        StandIn.await(() -> chat.allKeyboardContainer.getVisibility() == View.VISIBLE);
        // The keyboard state is mirrored in Prefs, so each selector click is checked both on
        // screen and in the stored value.
        assertEquals("DefaultKeyboard", Prefs.getString(R.string.KEYBOARD_STATE));

        chat.keyboardSelector.performClick();
        assertEquals(View.VISIBLE, chat.commandKeyboardContainer.getVisibility());
        assertEquals(View.GONE, chat.textEditText.getVisibility());
        assertEquals("SuggestedKeyboard", Prefs.getString(R.string.KEYBOARD_STATE));
        // one column per group: title, then the group's buttons; dividers between columns
        assertEquals(5, chat.commandKeyboardLayout.getChildCount());
        assertEquals("MOVE MONEY Save Save 10 Withdraw", texts(chat.commandKeyboardLayout.getChildAt(2)));

        // Command buttons are tagged with their command name, so a tag lookup finds the button
        // that sends Balance.
        chat.commandKeyboardLayout.findViewWithTag("Balance").performClick();
        StandIn.await(() -> chat.recyclerView.getAdapter().getItemCount() == 4);
        assertTrue(texts(chat.recyclerView), texts(chat.recyclerView).contains("SAVINGS BALANCE $35.81"));

        // A second selector click returns to the text field and the default state.
        chat.keyboardSelector.performClick();
        assertEquals(View.VISIBLE, chat.textEditText.getVisibility());
        assertEquals(View.GONE, chat.commandKeyboardContainer.getVisibility());
        assertEquals("DefaultKeyboard", Prefs.getString(R.string.KEYBOARD_STATE));
    }

    @Test
    public void forcedKeypadsTypeIntoTheirFieldsAndSendOrCancel() {
        signIn(standIn);
        ChatFragment chat = openChat();
        StandIn.await(() -> chat.allKeyboardContainer.getVisibility() == View.VISIBLE);

        // Sending Save makes the reply force the dollar keypad, and the execute button becomes
        // Cancel until an amount is typed.
        chat.sendText("Save");
        StandIn.await(() -> chat.dollarKeyboardView.getVisibility() == View.VISIBLE);
        assertEquals("DollarKeyboard", Prefs.getString(R.string.KEYBOARD_STATE));
        assertEquals("Cancel", chat.executeText.getText().toString());
        KeyboardView.OnKeyboardActionListener keys =
                ReflectionHelpers.callInstanceMethod(chat.dollarKeyboardView, "getOnKeyboardActionListener");
        keys.onKey('5', null);
        keys.onKey('0', null);
        // The three keys leave $5 in the field, and once an amount is present the Cancel label is
        // hidden.
        keys.onKey(-1, null);
        assertEquals("$5", chat.dollarEditText.getText().toString());
        assertEquals(View.GONE, chat.executeText.getVisibility());
        chat.execute.performClick();
        StandIn.await(() -> chat.commandKeyboardContainer.getVisibility() == View.VISIBLE);
        // Saving $5.00 on the $35.81 balance shown elsewhere gives the expected new balance of
        // 40.81. After the send, the chat falls back to the suggested keyboard.
        assertTrue(texts(chat.recyclerView), texts(chat.recyclerView).contains("$5 You asked me to save $5.00 NEW BALANCE $40.81"));
        assertEquals("SuggestedKeyboard", Prefs.getString(R.string.KEYBOARD_STATE));

        chat.sendText("Pause");
        StandIn.await(() -> chat.digitKeyboardView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chat.digitEditText.getVisibility());
        // The digit keypad shows with its field empty, so execute acts as Cancel and the reply is
        // the cancellation.
        chat.execute.performClick();
        StandIn.await(() -> chat.commandKeyboardContainer.getVisibility() == View.VISIBLE);
        assertTrue(texts(chat.recyclerView), texts(chat.recyclerView).endsWith("Cancel OK, never mind."));
    }

    @Test
    public void aCardsLinkSendsItsCommandAndItsLedgerOpensFilled() {
        signIn(standIn);
        ChatFragment chat = openChat();
        StandIn.await(() -> chat.allKeyboardContainer.getVisibility() == View.VISIBLE);
        chat.sendText("Help");
        StandIn.await(() -> chat.recyclerView.getAdapter().getItemCount() == 4);

        // The Help reply's first clickable span sends its own command, which adds the user's
        // Balance message and its card: 4 + 2 = 6 items.
        TextView help = (TextView) chat.recyclerView.findViewById(R.id.text);
        ClickableSpan link = ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class)[0];
        link.onClick(help);
        StandIn.await(() -> chat.recyclerView.getAdapter().getItemCount() == 6);
        assertTrue(texts(chat.recyclerView), texts(chat.recyclerView).contains("Balance SAVINGS BALANCE"));
        // The sixth item is scrolled into place and the looper idled, so a bound view exists for
        // it at position 5.
        chat.recyclerView.scrollToPosition(5);
        shadowOf(Looper.getMainLooper()).idle();

        View card = chat.recyclerView.getLayoutManager().findViewByPosition(5).findViewById(R.id.viewContainer);
        assertEquals(View.VISIBLE, card.findViewById(R.id.detail_caret).getVisibility());
        // Clicking a card with a visible caret opens LedgerDetailFragment in main_content. The
        // wait also requires its list adapter to be set, because the ledger loads asynchronously.
        card.performClick();
        FragmentManager manager = chat.getActivity().getSupportFragmentManager();
        StandIn.await(() -> manager.findFragmentById(R.id.main_content) instanceof LedgerDetailFragment
                && ((RecyclerView) manager.findFragmentById(R.id.main_content).getView()
                .findViewById(R.id.ledger_recycler_view)).getAdapter() != null);
        View ledger = manager.findFragmentById(R.id.main_content).getView();
        assertEquals(10, ((RecyclerView) ledger.findViewById(R.id.ledger_recycler_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, ledger.findViewById(R.id.empty_ledger_titles_container).getVisibility());
        assertEquals("Savings", ((TextView) ledger.findViewById(R.id.toolbarTextView)).getText().toString());

        // Back is found by content description, not by text. Pressing it empties main_content, and
        // close then finishes the activity.
        ArrayList<View> back = new ArrayList<>();
        ledger.findViewsWithText(back, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertNull(manager.findFragmentById(R.id.main_content));
        chat.closeButton.performClick();
        assertTrue(chat.getActivity().isFinishing());
    }

    @Test
    public void aFailedSendShowsTheServersError() {
        signIn(standIn);
        ChatFragment chat = openChat();
        StandIn.await(() -> chat.allKeyboardContainer.getVisibility() == View.VISIBLE);
        // The stored token is replaced only after loading has finished, so only the following send
        // runs into the session-ended error shown in the dialog.
        Prefs.put(R.string.USER_TOKEN, "digit-co=ended");
        chat.sendText("Help");
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your session has ended. Please log in again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void comingBackToTheChatHidesTheSoftKeyboard() {
        signIn(standIn);
        ChatFragment chat = openChat();
        StandIn.await(() -> chat.allKeyboardContainer.getVisibility() == View.VISIBLE);
        InputMethodManager imm = chat.getContext().getSystemService(InputMethodManager.class);
        imm.showSoftInput(chat.textEditText, 0);
        // The controller saved by openChat is paused and resumed, and the soft input shown just
        // before must be hidden on return.
        controller.pause().resume();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void aFailedKeyboardAfterTheMessagesShowsTheErrorAndOkClosesTheChat() {
        signIn(standIn);
        // The activity is built in steps instead of with openChat's setup, so the callback can be
        // registered before any fragment resumes.
        controller = Robolectric.buildActivity(AppActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AppActivity.class).putExtra(AppActivity.FRAGMENT_TO_LOAD_EXTRA, "chat")).create();
        // the session ends once the chat has asked for its messages
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // With recursive set to false, only fragments of the activity's own manager trigger
            // this callback; the chat resuming swaps the token after it has asked for its
            // messages.
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                Prefs.put(R.string.USER_TOKEN, "digit-co=ended");
            }
        }, false);
        // The controller is stored in the shared field, so tearDown still destroys this activity.
        controller.start().postCreate(null).resume().visible();
        ChatFragment chat = (ChatFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The messages already loaded before the token changed, so both stay shown while the
        // keyboard request fails. Pressing OK on the dialog must finish the activity.
        assertEquals(2, chat.recyclerView.getAdapter().getItemCount());
        assertEquals("Your session has ended. Please log in again.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aKeyboardAnswerWithoutAKeyboardObjectStillRebuildsTheCommands() {
        signIn(standIn);
        ChatFragment chat = openChat();
        StandIn.await(() -> chat.allKeyboardContainer.getVisibility() == View.VISIBLE);
        // The answer has command groups but no keyboard object. The commands must still be
        // rebuilt, and the text hint keeps its default.
        chat.updateKeyboardFromResponse((ApiKeyboardResponse) Jsons.deserializeFromJson(
                "{\"responses\":[{\"groupName\":\"MORE\",\"commands\":[{\"name\":\"Refer\"}]}]}", ApiKeyboardResponse.class));
        assertEquals("MORE Refer", texts(chat.commandKeyboardLayout));
        assertEquals("Ask me anything", chat.textEditText.getHint().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theStatusBarHeightInPixelsIsTheSystemsOwn() {
        // The framework's own status_bar_height dimen is read at xhdpi, where the density is 2,
        // and resolves to 48 px. The layout manager must report the same value.
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int px = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(48, px);
        assertEquals(px, new DigitChatKeyboardLayoutManager().getStatusBarHeightPx(RuntimeEnvironment.getApplication()), 0f);
    }

    @Test
    public void aPositiveReplyShowsTheReviewPromptOnceDueAndRateOpensTheStore() {
        signIn(standIn);
        // Back-dating the first login four days makes the review prompt due on the first positive
        // reply.
        Prefs.put(R.string.FIRST_LOGIN_DATE_MS_PREFS_KEY_PROD, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4));
        ChatFragment chat = openChat();
        StandIn.await(() -> chat.allKeyboardContainer.getVisibility() == View.VISIBLE);
        chat.sendText("Save 5");
        android.app.FragmentManager manager = chat.getActivity().getFragmentManager();
        // The prompt is a framework DialogFragment, so it is looked up through the activity's
        // framework FragmentManager, not the AndroidX one.
        StandIn.await(() -> manager.findFragmentByTag("ReviewDialogFragment") != null);

        ((DialogFragment) manager.findFragmentByTag("ReviewDialogFragment")).getDialog()
                .findViewById(R.id.review_postive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets ButterKnife take clicks again
        // The positive button both records the rate click in Prefs and starts an activity for the
        // store page of this package.
        assertTrue(Prefs.getBoolean(R.string.PREF_RATE_CLICKED));
        assertEquals("market://details?id=digit.android.app",
                shadowOf(chat.getActivity()).getNextStartedActivity().getDataString());
    }

    // ---- helpers shared by the chat's tests

    /** Signs in as the stand-in's seeded user, storing the session cookie and user as the app does. */
    public static JSONObject signIn(StandIn standIn) {
        try {
            // A sign-in POST without a cookie. Its Set-Cookie header becomes the token that later
            // calls and the app send back.
            HttpURLConnection c = request(standIn, "POST", "/v1/sessions.json",
                    "{\"signinKey\":\"sam@example.com\",\"signinPassword\":\"savings123\"}", null);
            // The cookie is stored before the body is read, and the user from the answer is saved
            // with put, as the app would do.
            Prefs.put(R.string.USER_TOKEN, c.getHeaderField("Set-Cookie"));
            JSONObject answer = read(c);
            ((User) Jsons.deserializeFromJson(answer.getJSONObject("user").toString(), User.class)).put();
            return answer;
        } catch (Exception e) {
            // Any HTTP or JSON failure becomes an AssertionError, so a failed setup step fails the
            // test directly.
            throw new AssertionError(e);
        }
    }

    /** Posts a message as the signed-in user, straight to the stand-in, and returns the reply. */
    public static JSONObject post(StandIn standIn, String text) {
        try {
            // Each post makes the server store the user's message and its reply, which is why each
            // call adds two messages to the chat history.
            return read(request(standIn, "POST", "/v1/messages.json",
                    new JSONObject().put("message", new JSONObject().put("body", text)).toString(),
                    Prefs.getString(R.string.USER_TOKEN)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static HttpURLConnection request(StandIn standIn, String method, String path, String body,
                                             String cookie) throws Exception {
        // Every path is prefixed with /api on the server's base URL. The bearer header goes on
        // every request, the cookie only when one is given.
        HttpURLConnection c = (HttpURLConnection) new URL(standIn.server.baseUrl() + "/api" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("authorization", "Bearer test");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        // Every request writes a body, so body must not be null. Opening the output stream sends
        // the request before read asks for the answer.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static JSONObject read(HttpURLConnection c) throws Exception {
        // getInputStream throws for an HTTP error status, so a failed call surfaces as the
        // AssertionError in signIn or post, not as an error object.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Holds the activity of the current test. openChat and the stepwise test set it, and closeChat
     * clears it.
     */
    private static ActivityController<AppActivity> controller;

    /**
     * setup runs create, start, postCreate, resume and visible. The chat is the fragment in
     * R.id.container once the extra selects it.
     */
    public static ChatFragment openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppActivity.class)
                .putExtra(AppActivity.FRAGMENT_TO_LOAD_EXTRA, "chat");
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        return (ChatFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Pauses the chat as leaving it does (its keyboard state is static and reset on pause). */
    public static void closeChat() {
        // The isDestroyed check skips an activity that is already gone, for example after OK
        // finished it. Clearing the field keeps the next test from touching it.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        controller = null;
    }

    @After
    public void tearDown() {
        closeChat();
    }

    /** The visible text under a view, in order, separated by spaces. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        // trim drops the space left after the last text.
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // Views that are GONE or INVISIBLE are skipped together with their children, so hidden
        // labels never reach assertions.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            // Buttons and edit fields are TextViews, so their text is included too. Other leaf
            // views add nothing.
            sb.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
