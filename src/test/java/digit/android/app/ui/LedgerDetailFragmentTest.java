/*
 * Tests the paging of LedgerDetailFragment. A signed-in user posts 100 saves through the chat, and
 * the test opens the savings ledger from ChatFragment. It reads the fragment's private loading
 * flag and the adapter's mRichCardRows through ReflectionHelpers. The first page has 101 rows. A
 * scroll to the end while the session cookie is refused fails without adding rows, and a later
 * scroll loads the 9 older rows once. Scrolling to the new end after that loads nothing more.
 */
package digit.android.app.ui;

import static digit.android.app.ui.chat.ChatFragmentTest.openChat;
import static digit.android.app.ui.chat.ChatFragmentTest.post;
import static digit.android.app.ui.chat.ChatFragmentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.messages.RichCardRow;
import digit.android.app.base.util.Prefs;
import digit.android.app.ui.chat.ChatFragment;
import digit.android.app.ui.chat.ChatFragmentTest;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LedgerDetailFragmentTest {
    @Rule public StandIn standIn = new StandIn();

    @After
    public void tearDown() {
        ChatFragmentTest.closeChat();
    }

    @Test
    public void scrollingToTheEndAddsTheOlderPageOnceAndThenStops() throws Exception {
        // The user id returned by signIn names the savings ledger opened below, as "savings-" plus
        // the id.
        String userId = signIn(standIn).getString("userId");
        // 9 transfers to start with, and 100 more: a summary row and 100 transfers, then 9 older
        for (int i = 0; i < 100; i++) post(standIn, "Save 1");
        ChatFragment chat = openChat();
        // Opens the ledger the same way a tap on a chat message would, then idles so the fragment
        // transaction is committed.
        chat.viewLedgerFromChatMessageViewInteraction("savings-" + userId, chat.getView());
        shadowOf(Looper.getMainLooper()).idle();
        LedgerDetailFragment ledger = (LedgerDetailFragment)
                chat.getActivity().getSupportFragmentManager().findFragmentById(R.id.main_content);
        StandIn.await(() -> ledger.mRecyclerView.getAdapter() != null);
        // 101 rows: the summary row and the 100 newest transfers.
        assertEquals(101, ledger.mRecyclerView.getAdapter().getItemCount());

        // the first try fails (the session cookie is refused); the next scroll asks again
        String session = Prefs.getString(R.string.USER_TOKEN);
        // Swapping in a refused cookie makes the older-page request fail, and the saved session is
        // put back once loading has stopped.
        Prefs.put(R.string.USER_TOKEN, "digit-co=ended");
        ledger.mRecyclerView.scrollBy(0, 100000);
        // loading going back to false shows the failed request has finished, and that a new scroll
        // may ask again.
        StandIn.await(() -> !(boolean) ReflectionHelpers.getField(ledger, "loading"));
        Prefs.put(R.string.USER_TOKEN, session);
        // A small scroll back and a jump to row 100 produce a new scroll event, which triggers the
        // second request.
        ledger.mRecyclerView.scrollBy(0, -10);
        ledger.mRecyclerView.scrollToPosition(100);
        StandIn.await(() -> ledger.mRecyclerView.getAdapter().getItemCount() > 101);
        ledger.mRecyclerView.scrollToPosition(109);
        shadowOf(Looper.getMainLooper()).idle();
        List<RichCardRow> rows = ReflectionHelpers.getField(ledger.mRecyclerView.getAdapter(), "mRichCardRows");
        // 110 rows = 101 + the 9 older ones, so the older page was added once.
        assertEquals(110, rows.size());
        // Every row id is distinct, which rules out rows added twice.
        assertEquals(110, rows.stream().map(row -> row.id).distinct().count());
        assertEquals("Automatic save", rows.get(109).text);
        // Reaching row 109 starts no further request, because there are no older rows left.
        assertEquals(false, ReflectionHelpers.getField(ledger, "loading"));
    }
}
