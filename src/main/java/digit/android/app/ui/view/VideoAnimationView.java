package digit.android.app.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import digit.android.app.DigitAnalytics;

/**
 * VideoView that plays a raw resource. Playback starts when the view is attached and resumes when
 * its window regains focus.
 */
public class VideoAnimationView extends VideoView implements MediaPlayer.OnErrorListener {

    private static final String TAG = VideoAnimationView.class.getName();

    // WorkFlow
    private Uri mUri = null;
    private boolean mLooping = false;
    private int mFallbackImageId;

    private MediaPlayer mMediaPlayer = null;

    public interface OnAnimationCompletedListener {
        void onAnimationCompleted();
    }

    public VideoAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // VideoView releases its player when the surface goes, so the kept one must not be used.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mMediaPlayer = null;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startVideoAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        if (hasWindowFocus) {
            start();
        }
    }

    public void startVideoAnimation() {
        // The player is only available once prepared. It is kept so setLooping can change a player
        // that is already running.
        setOnPreparedListener(mp -> {
            mMediaPlayer = mp;
            mMediaPlayer.setLooping(mLooping);
            mMediaPlayer.setOnErrorListener(VideoAnimationView.this);
        });

        // Errors while preparing come through VideoView, before there is a player to hold the
        // listener set above.
        setOnErrorListener(this);

        // Uses the resource last passed to setAnimationResourceId. Changing the resource has no
        // effect until this is called again.
        setVideoURI(mUri);
        requestFocus();
        start();
    }

    public void setAnimationResourceId(int newResId) {
        mUri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + newResId);
    }

    public void setLooping(boolean isLooping) {
        mLooping = isLooping;

        // Immediately change the looping status if we can
        if (mMediaPlayer != null) {

            mMediaPlayer.setLooping(isLooping);
        }
    }

    /**
     * Replaces any earlier completion listener, since VideoView keeps only one.
     */
    public void setOnAnimationCompletedListener(OnAnimationCompletedListener onAnimationCompletedListener) {
        setOnCompletionListener(mp -> onAnimationCompletedListener.onAnimationCompleted());
    }

    public void setFallbackImageId(int fallback) {
        mFallbackImageId = fallback;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String errorMessage = "Error Playing Video Animation View Media. what: " + what + " extra: " + extra;
        DigitAnalytics.getInstance().logNonFatal(errorMessage);
        pause();
        fallbackToImage();
        // Returning false makes MediaPlayer call the completion listener as well (while
        // preparing, VideoView first shows its error dialog, whose OK calls it), so callers
        // waiting for completion still proceed after an error.
        return false;
    }

    private void fallbackToImage() {
        // Zero means no fallback image was set, and the view is left as it is.
        if (mFallbackImageId == 0) {
            return;
        }

        Drawable d;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d = getResources().getDrawable(mFallbackImageId, null);
        } else {
            d = getResources().getDrawable(mFallbackImageId);
        }

        if (d != null) {
            setBackground(d);
        }
    }
}
