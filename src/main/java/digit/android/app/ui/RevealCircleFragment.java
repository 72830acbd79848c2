/*
 * Base for full-screen fragments that open with a circular reveal growing out of an anchor view
 * and close with the reverse, while the status bar color moves between two colors the subclass
 * supplies. A subclass calls setupRevealAnimation while creating its view, and after the first
 * layout that schedules startRevealAnim. startRevealAnim shows the hidden child, grows the circle
 * from radius 0 to the screen height and animates the status bar to the new color. removeFragment,
 * reached from back presses, shrinks the circle back to 0, pops the back stack when that ends and
 * restores the previous color. With disableAnimations set, both paths skip the reveal, notify the
 * NoAnimation callbacks and set the color directly.
 */
package digit.android.app.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import io.codetail.animation.ViewAnimationUtils;

public abstract class RevealCircleFragment extends BaseFragment implements AppActivity.OnBackPressed {
  /** Reveal delegate callbacks for hosts interested in the show/hide reveal transition outcome. */
  public interface RevealCircleAnimatorListener {
    void onShowRevealCircleAnimationStart();
    void onShowRevealCircleAnimationComplete();
    void onHideRevealCircleAnimationStart();
    void onHideRevealCircleAnimationComplete();
    void onShowRevealCircleAnimationNoAnimation();
    void onHideRevealCircleAnimationNoAnimation();
  }

  /**
   * Subclasses may set this before setupRevealAnimation to skip the reveals. Setup also forces it
   * on below API 21, and nothing here turns it back off.
   */
  protected boolean disableAnimations = false;

  /**
   * These cache the center of the reveal circle, and 0 means not yet computed. A center that
   * really is 0 is therefore worked out again on each call.
   */
  private int mXLocationToEncloseInOn;
  private int mYLocationToEncloseInOn;
  private RevealCircleAnimatorListener mRevealCircleAnimatorListener;
  /** Set once a close has started, so a second back press meanwhile closes and pops nothing more. */
  private boolean mClosing;

  protected View mViewToEncloseInOn;
  protected ViewGroup mRevelLinearLayoutChild;

  @Override public boolean onBackPressed() {
    removeFragment();
    return true;
  }

  /**
   * Both values are unboxed by ValueAnimator.ofInt or setStatusBarColor, so these methods must not
   * return null.
   */
  abstract Integer getPreviousStatusBarColor();
  abstract Integer getNewStatusBarColor();

  protected void changeStatusBarColor(boolean closing) {
    // Closing swaps the pair: opening runs from the previous color to the new one, and closing
    // runs from the new color back to the previous one.
    Integer colorFrom = closing ? getNewStatusBarColor() : getPreviousStatusBarColor();
    Integer colorTo = closing ? getPreviousStatusBarColor() : getNewStatusBarColor();

    if(!disableAnimations) {
      changeStatusBarColorAnimated(colorFrom, colorTo);
    }else{
      Window window = getLifecycleActivity().getWindow();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // setStatusBarColor exists only from API 21, so on older versions the status bar is left
        // unchanged.
        window.setStatusBarColor(colorTo);
      }
    }
  }

  private void changeStatusBarColorAnimated(Integer colorFrom, Integer colorTo) {
    ValueAnimator colorAnimation = ValueAnimator.ofInt(colorFrom, colorTo);
    // ArgbEvaluator interpolates each channel of the packed ARGB ints separately, whereas plain
    // int interpolation would pass through unrelated colors.
    colorAnimation.setEvaluator(new ArgbEvaluator());
    final Window window = getLifecycleActivity().getWindow();
    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animator) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          window.setStatusBarColor((Integer)animator.getAnimatedValue());
        }
      }
    });
    colorAnimation.start();
  }


  protected void removeFragment() {
    if (mClosing) {
      return;
    }
    mClosing = true;
    if (!disableAnimations) {
      Display display = getLifecycleActivity().getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int height = size.y;

      int finalRadius = getCloseRevealAnimationWidth();

      // The circle shrinks from a radius equal to the screen height down to
      // getCloseRevealAnimationWidth, which is 0. It uses the same center as the opening reveal,
      // so the content collapses back into the anchor.
      Animator anim
              = ViewAnimationUtils.createCircularReveal(mRevelLinearLayoutChild, getCloseRevealAnimationCenterX(), getCloseRevealAnimationCenterY(), height, finalRadius);

      // The end callback pops through this activity, captured now, instead of asking the fragment
      // for it after the animation finishes.
      final FragmentActivity activity = getLifecycleActivity();
      anim.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
          if (mRevealCircleAnimatorListener != null) {
            mRevealCircleAnimatorListener.onHideRevealCircleAnimationStart();
          }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
          // popBackStackImmediate removes the fragment at once, so the complete callback runs
          // after it is gone.
          activity.getSupportFragmentManager().popBackStackImmediate();
          if (mRevealCircleAnimatorListener != null) {
            mRevealCircleAnimatorListener.onHideRevealCircleAnimationComplete();
          }
          animator.removeListener(this);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
      });
      anim.start();
    } else {
      if (mRevealCircleAnimatorListener != null) {
        mRevealCircleAnimatorListener.onHideRevealCircleAnimationNoAnimation();
      }
      // Without animation the pop is the asynchronous popBackStack, and the NoAnimation callback
      // fires before it.
      getLifecycleActivity().getSupportFragmentManager().popBackStack();
    }
    // The status bar restore starts at the same time as the hide reveal, not after it.
    changeStatusBarColor(true);
  }

  private int getCloseRevealAnimationWidth() {
    return 0;
  }

  protected int getCloseRevealAnimationCenterY() {
    if (mYLocationToEncloseInOn == 0) {
      // getY is the anchor's top within its parent, so the center is that top plus half the
      // height; for example, y 400 and height 80 give 440.
      mYLocationToEncloseInOn = ((int)mViewToEncloseInOn.getY() + (mViewToEncloseInOn.getHeight() / 2));
    }
    return mYLocationToEncloseInOn;
  }

  protected int getCloseRevealAnimationCenterX() {
    if (mXLocationToEncloseInOn == 0) {
      int[] location = new int[2];
      // X comes from the anchor's position on screen; for example, a left edge of 100 and a width
      // of 48 give a center of 124.
      mViewToEncloseInOn.getLocationOnScreen(location);
      mXLocationToEncloseInOn =  location[0] + (mViewToEncloseInOn.getWidth() / 2);
    }
    return mXLocationToEncloseInOn;
  }
  protected void setupRevealAnimation(View fragmentViewBeingCreated, ViewGroup viewToBeAnimated, View viewToEncloseIn) {
    // Resets the close guard so that a newly created view can be closed again.
    mClosing = false;
    if(!disableAnimations){
      disableAnimations = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    if (!disableAnimations) {
      mRevelLinearLayoutChild = viewToBeAnimated;
      mViewToEncloseInOn = viewToEncloseIn;
      // The child stays invisible until startRevealAnim, so it never shows at full size before the
      // circle grows.
      mRevelLinearLayoutChild.setVisibility(View.INVISIBLE);
      // Making the root clickable lets it consume taps, so they do not reach views underneath this
      // fragment.
      fragmentViewBeingCreated.setClickable(true);
    }
    attachRevealAnimation(fragmentViewBeingCreated);
  }

  private void attachRevealAnimation(final View fragmentViewBeingCreated){
    final Runnable r = generateRevealAnimation();

    fragmentViewBeingCreated.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // By the first global layout the anchor has a size and position. Posting moves the reveal
        // past this layout pass, and the listener removes itself so the reveal starts only once.
        fragmentViewBeingCreated.post(r);
        fragmentViewBeingCreated.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
  }

  private Runnable generateRevealAnimation(){
    return new Runnable() {
      public void run() {
        startRevealAnim();
      }
    };
  }

  public void setRevealCircleAnimatorListener(RevealCircleAnimatorListener revealCircleAnimatorListener) {
    mRevealCircleAnimatorListener = revealCircleAnimatorListener;
  }

  public void startRevealAnim() {
    if (!disableAnimations) {
      mRevelLinearLayoutChild.setVisibility(View.VISIBLE);

      Display display = this.getLifecycleActivity().getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      int width = size.x;
      int height = size.y;

      int centerX = getCloseRevealAnimationCenterX();
      int centerY = getCloseRevealAnimationCenterY();

      // The circle grows around the anchor's center from radius 0 to the screen height.
      Animator anim = ViewAnimationUtils.createCircularReveal(mRevelLinearLayoutChild, centerX, centerY, 0, height);
      anim.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
          if (mRevealCircleAnimatorListener != null) {
            mRevealCircleAnimatorListener.onShowRevealCircleAnimationStart();
          }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
          if (mRevealCircleAnimatorListener != null) {
            mRevealCircleAnimatorListener.onShowRevealCircleAnimationComplete();
          }
          animator.removeListener(this);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
      });

      anim.start();
    } else {
      if (mRevealCircleAnimatorListener != null) {
        mRevealCircleAnimatorListener.onShowRevealCircleAnimationNoAnimation();
      }
    }

    changeStatusBarColor(false);
  }
}
