/*
 * Drives BankFormFlowFragment under Robolectric against StandIn. The server's answers decide each
 * step. Every test starts from a user who has confirmed a mobile number and an AppActivity on the
 * connect screen, both built in the @Before method. Each test then feeds in a Plaid Link callback,
 * an Api call or an AppState change. It reads which step the server chose from the form's
 * bankInfoFields rows and its continueButton label. The helpers at the bottom look up the fragment
 * in the container at call time, so they never keep a reference to a fragment that a later step
 * has replaced.
 */
package digit.android.app.ui;

import static digit.android.app.ui.BankLinking.alert;
import static digit.android.app.ui.BankLinking.connected;
import static digit.android.app.ui.BankLinking.idle;
import static digit.android.app.ui.BankLinking.message;
import static digit.android.app.ui.BankLinking.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import digit.android.app.AppState;
import digit.android.app.R;
import digit.android.app.StandIn;
import digit.android.app.Utils;
import digit.android.app.api.common.User;
import digit.android.app.react.MainReactActivity;

import java.time.Duration;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The bank form flow against the API stand-in, whose banks each take their own steps. */
@RunWith(RobolectricTestRunner.class)
public class BankFormFlowFragmentTest {
    /**
     * The rule gives each test its own StandIn, which the BankLinking helpers and StandIn.await
     * rely on for the Api answers.
     */
    @Rule public StandIn standIn = new StandIn();

    /**
     * A new AppActivity is built for every test in userChoosingBank, so no test sees another
     * test's fragments or dialogs.
     */
    private AppActivity activity;

    @Before
    public void userChoosingBank() {
        // The user must be confirmed, and so in the selectingBank state, before the activity is
        // built and sent to the connect screen.
        BankLinking.userChoosingBank(standIn);
        activity = BankLinking.connectScreen();
    }

    @Test
    public void credentialsMfaAndAccountChoiceCompleteTheLink() {
        connected(activity, "ins_102");
        awaitButton("Connect");
        assertFalse(activity.progressDialog.isShowing());
        // Row 0 of bankInfoFields is the step's label, and rows 1 and 2 are its two inputs.
        assertEquals("Log in with your Pinecrest Credit Union online banking details.", text(0));
        type(1, "saver");
        // With only one of the two fields filled, the continue button stays gray. Filling the
        // second one switches it to buttonTextColor, as the next assertion checks.
        assertEquals(color(R.color.grayText), form().continueButton.getCurrentTextColor());
        type(2, "pinecrest-pass");
        assertEquals(color(R.color.buttonTextColor), form().continueButton.getCurrentTextColor());
        submit();
        // "Verify" is the label of the security-question step that ins_102 asks for after the
        // credentials.
        awaitButton("Verify");
        assertEquals("What street did you grow up on?", text(0));
        type(1, "Maple");
        submit();
        awaitButton("Use this account");
        // an account choice: its label leaves the form, the radios stay
        assertEquals(1, form().bankInfoFields.getChildCount());
        submit();
        assertEquals("Your savings will move to and from account Everyday Checking ••4417.", message(alert()));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click leads to the next activity asynchronously, so the test waits for the
        // start to be recorded.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("completed", User.get().signupState);
        assertEquals(MainReactActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Northwind: credentials, then polling whose first status answer says "restart". */
    private ShadowVideoView northwindOverlay() {
        // Posts the link through the Api first, so the server has an ins_104 connection in
        // progress for the form flow to pick up.
        BankLinking.linkStarted("ins_104");
        // The connecting state plus routing opens the bank form flow directly, without going
        // through Plaid Link's page.
        User.get().signupState = "connecting";
        Utils.routeUserBasedOnSignupState(activity);
        awaitButton("Connect");
        signIn();
        return awaitOverlay();
    }

    @Test
    public void pollingShowsOverlayAsksAgainRestartsOnDismissAndEndsWithCheckmark() {
        ShadowVideoView video = northwindOverlay();
        // Sixteen seconds of main-looper time lets the polling timer fire, and its first status
        // answer is "restart".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        StandIn.await(() -> alert() != null);
        assertEquals("Northwind Federal couldn't confirm your account. Let's connect it again.", message(alert()));
        // The overlay is already hidden by the time the restart alert shows.
        assertEquals(View.GONE, activity.fullscreenOverlay.getVisibility());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // started over: a new, empty credentials form
        StandIn.await(() -> form().bankInfoFields.getChildCount() == 3);
        assertEquals("", field(1).getText().toString());

        signIn();
        video = awaitOverlay();
        // The listener attached while the connecting loop plays, kept so a change can be spotted
        // once polling succeeds.
        MediaPlayer.OnCompletionListener looping = video.getOnCompletionListener();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // The lambda needs an effectively final variable, and video is reassigned above, so its
        // current value is copied here.
        ShadowVideoView playing = video;
        StandIn.await(() -> playing.getOnCompletionListener() != looping);
        // the video's part: the connecting loop ends, then the checkmark
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.connecting_checkmark));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("completed", User.get().signupState);
        assertEquals(MainReactActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, activity.fullscreenOverlay.getVisibility());
    }

    @Test
    public void theOverlaysVideoPausesOnAnErrorAndItsTextTimerEndsWhenHidden() {
        ShadowVideoView video = northwindOverlay();
        // The overlay's root view is taken now, while it is still attached, so its scheduler can
        // be read after it has been hidden.
        View overlay = activity.fullscreenOverlay.getChildAt(0);
        // the video can't be prepared: VideoView hands the error on
        video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        // Polling still runs after the video error and ends in the restart alert, which hides the
        // overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        StandIn.await(() -> alert() != null);
        // mScheduler is the executor behind the overlay's rotating text. It must be shut down once
        // the overlay is gone.
        assertTrue(((ExecutorService) ReflectionHelpers.getField(overlay, "mScheduler")).isShutdown());
    }

    @Test
    public void accountFailureHidesProgressAndShowsItsAlert() {
        // Jumping straight to the form flow without posting a link leaves the server with no
        // connection in progress, so it answers with an error alert.
        AppState.set(activity, AppState.BANK_FORM_FLOW);
        StandIn.await(() -> alert() != null);
        assertEquals("No bank connection is in progress. Please choose your bank.", message(alert()));
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void backOnAFormAfterTheFirstStepMovesTheAppToTheBackground() {
        connected(activity, "ins_102");
        awaitButton("Connect");
        BankFormFlowFragment form = form();
        activity.onBackPressed();
        // Runs the back press's queued main-looper work before the task and the container are
        // checked.
        idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Back does not pop the form: the same fragment instance stays in the container.
        assertSame(form, shown(activity));
    }

    private BankFormFlowFragment form() {
        // Throws ClassCastException if another fragment is showing, so callers first wait with
        // awaitButton.
        return (BankFormFlowFragment) shown(activity);
    }

    private void awaitButton(String text) {
        // The instanceof test comes first, so form()'s cast only runs once the container really
        // holds a BankFormFlowFragment.
        StandIn.await(() -> shown(activity) instanceof BankFormFlowFragment
                && text.equals(form().continueButton.getText().toString()));
    }

    private ShadowVideoView awaitOverlay() {
        // Waits in two stages: first for the overlay view to be added, then for its title text to
        // be set.
        StandIn.await(() -> activity.fullscreenOverlay.getChildCount() > 0);
        View overlay = activity.fullscreenOverlay.getChildAt(0);
        TextView title = overlay.findViewById(R.id.securingConnectionTitle);
        StandIn.await(() -> "Securing connection".equals(title.getText().toString()));
        assertEquals(View.VISIBLE, activity.fullscreenOverlay.getVisibility());
        return shadowOf((android.widget.VideoView) overlay.findViewById(R.id.securingConnectionAnimation));
    }

    private void signIn() {
        // Credentials that StandIn accepts for ins_104, sent with the same row indexes as the
        // credentials step in the first test.
        type(1, "saver");
        type(2, "northwind-pass");
        submit();
    }

    private String text(int index) {
        return ((TextView) form().bankInfoFields.getChildAt(index).findViewById(R.id.labelField)).getText().toString();
    }

    private EditText field(int index) {
        return form().bankInfoFields.getChildAt(index).findViewById(R.id.textField);
    }

    private void type(int index, String text) {
        // setText fires the field's text watchers, and those drive the continue button's color.
        field(index).setText(text);
    }

    private void submit() {
        // Idling after the click runs the main-looper work the click posted before the caller
        // looks at the screen.
        form().continueButton.performClick();
        idle();
    }

    private int color(int id) {
        return ContextCompat.getColor(activity, id);
    }
}
