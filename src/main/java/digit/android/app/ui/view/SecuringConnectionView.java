/*
 * Waiting screen shown while a bank connection is set up. A looping video plays while a title and
 * message pair, taken from two string arrays, changes every 5 seconds. A single-thread scheduler
 * times the changes and posts them to the main thread. The cycle stops after the last pair and
 * starts again from the first whenever the video reports a completed pass. onFinishedLoading ends
 * the loop, plays a checkmark video, and then calls the caller's listener.
 */
package digit.android.app.ui.view;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import digit.android.app.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SecuringConnectionView extends LinearLayout {

    private static final String TAG = SecuringConnectionView.class.getName();
    private static final int TEXT_CHANGE_PERIOD_SECONDS = 5;

    /**
     * A single background thread only times the text changes; the actual view updates are posted
     * to the main thread. It ends when the view is detached, and a new one starts if it is attached
     * again.
     */
    private ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(1);
    /**
     * Bound to the main looper, so updateText changes views on the UI thread.
     */
    private final Handler mMainHandler;

    // Views
    private VideoAnimationView mSecuringConnectionAnimation;
    private TextView mSecuringConnectionTitle, mSecuringConnectionMessage;
    /**
     * The current fixed-rate task, cancelled after the last pair or when the animation reports
     * completion.
     */
    private ScheduledFuture mTextChangeHandle;

    // Logic
    private String[] mTitleArray;
    private String[] mMessageArray;
    private boolean mHasAnimationCompletedOnce;
    /**
     * Index of the next pair to show. Both arrays are read at this index, so the message array
     * must be at least as long as the title array.
     */
    private int mMessageIndex;

    public SecuringConnectionView(Context context) {
        super(context);
        mMainHandler = new Handler(context.getMainLooper());
        // The handler is created before init because init schedules a task with no delay that
        // posts through it.
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.securing_connection, this);

        mHasAnimationCompletedOnce = false;
        mMessageIndex = 0;
        mTitleArray = getResources().getStringArray(R.array.bank_securing_connection_title_array);
        mMessageArray = getResources().getStringArray(R.array.bank_securing_connection_message_array);
        mSecuringConnectionAnimation = ButterKnife.findById(this, R.id.securingConnectionAnimation);
        mSecuringConnectionTitle = ButterKnife.findById(this, R.id.securingConnectionTitle);
        mSecuringConnectionMessage = ButterKnife.findById(this, R.id.securingConnectionMessage);

        mSecuringConnectionAnimation.setAnimationResourceId(R.raw.connecting);
        mSecuringConnectionAnimation.setLooping(true);
        mSecuringConnectionAnimation.setOnAnimationCompletedListener(this::onAnimationCompleted);

        scheduleTextChangeTask();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScheduler.isShutdown()) {
            // A shut-down executor rejects new tasks, so a new one is created.
            mScheduler = Executors.newScheduledThreadPool(1);
            // The text cycle goes on only if it had not yet shown its last title.
            if (mMessageIndex < mTitleArray.length) {
                scheduleTextChangeTask();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer thread; updates already posted to the main thread still run.
        mScheduler.shutdownNow();
    }

    public void onFinishedLoading(VideoAnimationView.OnAnimationCompletedListener onAnimationCompletedListener) {
        mSecuringConnectionAnimation.setLooping(false);


        // If a pass has already finished, the looping video is cut off and the checkmark plays at
        // once. Otherwise the checkmark waits for the current, now non-looping, pass to end.
        if (mHasAnimationCompletedOnce) {
            mSecuringConnectionAnimation.stopPlayback();
            playCheckmarkAnimation(onAnimationCompletedListener);
        } else {
            // This replaces the completion listener set in init, so the text cycle no longer
            // restarts when this pass ends.
            mSecuringConnectionAnimation.setOnAnimationCompletedListener(() -> playCheckmarkAnimation(onAnimationCompletedListener));
        }
    }

    private void playCheckmarkAnimation(VideoAnimationView.OnAnimationCompletedListener onAnimationCompletedListener) {
        mSecuringConnectionAnimation.setAnimationResourceId(R.raw.connecting_checkmark);
        mSecuringConnectionAnimation.setOnAnimationCompletedListener(onAnimationCompletedListener);
        mSecuringConnectionAnimation.startVideoAnimation();
    }

    private void scheduleTextChangeTask() {
        // A delay of 0 shows the first pair at once, then one every 5 seconds. For example, with 3
        // titles they appear at 0, 5 and 10 s, and the task is cancelled after the third.
        mTextChangeHandle = mScheduler.scheduleAtFixedRate(this::updateText, 0, TEXT_CHANGE_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    private void updateText() {
        mMainHandler.post(() -> {
            mSecuringConnectionTitle.setText(mTitleArray[mMessageIndex]);
            mSecuringConnectionMessage.setText(mMessageArray[mMessageIndex]);
            // Incremented on the main thread, and posts run in order, so no index is skipped.
            mMessageIndex++;

            if (mMessageIndex >= mTitleArray.length) {
                mTextChangeHandle.cancel(true);
            }
        });
    }

    private void onAnimationCompleted() {
        mHasAnimationCompletedOnce = true;
        // Resets to the first pair. The running task is cancelled before the new one starts, so
        // two cycles never run together.
        mMessageIndex = 0;
        mTextChangeHandle.cancel(true);
        scheduleTextChangeTask();
    }
}
