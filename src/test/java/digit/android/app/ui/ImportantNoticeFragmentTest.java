/*
 * Checks the important-notice banner that ChatFragment hosts in its importantNoticeContainer. It
 * uses ChatFragmentTest's signIn, post, openChat and texts helpers, and the @After method closes
 * the chat. One test pauses savings through a chat command, then checks that the banner offers
 * Unpause and survives having its view rebuilt. Tapping Unpause then sends the chat reply and
 * removes the banner. The other test stores an invalidCredentials profile in Prefs and checks that
 * the banner's button opens PolicyActivity on the fix page.
 */
package digit.android.app.ui;

import static digit.android.app.ui.chat.ChatFragmentTest.openChat;
import static digit.android.app.ui.chat.ChatFragmentTest.post;
import static digit.android.app.ui.chat.ChatFragmentTest.signIn;
import static digit.android.app.ui.chat.ChatFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.api.CachedApiClient;
import digit.android.app.base.util.Prefs;
import digit.android.app.ui.chat.ChatFragment;
import digit.android.app.ui.chat.ChatFragmentTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportantNoticeFragmentTest {
    @Rule public StandIn standIn = new StandIn();

    @After
    public void tearDown() {
        // Closes the chat each test opened, so no chat state carries over to the next test.
        ChatFragmentTest.closeChat();
    }

    @Test
    public void aPausedUserIsOfferedUnpauseWhichIsSentToTheChatAndHidesTheBanner() {
        signIn(standIn);
        // Sends the pause command through the chat, so the profile the app loads next reports
        // paused savings.
        post(standIn, "Pause 7");
        signIn(standIn);
        // not the profile answer an earlier test left in the HTTP cache
        CachedApiClient.getInstance().bust(CachedApiClient.CachedEndpoint.PROFILE);
        ChatFragment chat = openChat();
        // the conversation loaded first, so it can't replace the reply to come
        StandIn.await(() -> chat.getView().findViewById(R.id.allKeyboardContainer).getVisibility() == View.VISIBLE);
        View banner = chat.getView().findViewById(R.id.fragment_important_notice);
        // texts joins the banner's visible texts, so the message and the button label come out as
        // one string.
        assertEquals("Your savings are paused. Unpause", texts(banner));
        // its view made again, as on a return from the back stack
        Fragment notice = chat.getChildFragmentManager().findFragmentById(R.id.importantNoticeContainer);
        // Detaching and then attaching the notice fragment destroys its view and builds it again.
        // The banner must be filled again from the fragment's state.
        chat.getChildFragmentManager().beginTransaction().detach(notice).attach(notice).commitNow();
        banner = chat.getView().findViewById(R.id.fragment_important_notice);
        assertEquals("Your savings are paused. Unpause", texts(banner));

        banner.findViewById(R.id.important_notice_btn).performClick();
        StandIn.await(() -> texts(chat.getView()).contains("Unpause Welcome back!"));
        // Runs the main-looper work left after the reply, which includes removing the banner.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, chat.getView().findViewById(R.id.fragment_important_notice));
    }

    @Test
    public void aBrokenAccountIsOfferedFixAccountWhichOpensItsPage() {
        signIn(standIn);
        // The stored profile takes the place of one fetched from the server, and its account
        // status makes the banner offer Fix account.
        Prefs.put(R.string.PROFILE, "{\"accountStatus\":\"invalidCredentials\"}");
        ChatFragment chat = openChat();
        View banner = chat.getView().findViewById(R.id.fragment_important_notice);
        assertTrue(texts(banner).endsWith("Fix account"));

        banner.findViewById(R.id.important_notice_btn).performClick();
        // The button opens PolicyActivity on the fix page instead of sending a chat message.
        Intent page = shadowOf(chat.getActivity()).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://api.company.example/fix", page.getStringExtra(PolicyActivity.LINK_EXTRA));
    }
}
