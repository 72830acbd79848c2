/*
 * Renders one goal row of a rich card: an emoji, a description, a money amount and a progress bar.
 * The description and amount are each drawn twice, as a black and a white copy. The constructor
 * inflates the layout, binds the fields and calls updateFromData. That method fills the texts,
 * sets the bar's width percent to current money over target money at once, and, for actionable
 * rows, forwards clicks to the interaction handler. The white copies are sized and placed from the
 * black copies by one-shot layout listeners. setShouldAnimate(true) resets the bar to zero and
 * grows it again.
 */
package digit.android.app.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.ButterKnife;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.devspark.robototextview.widget.RobotoTextView;

import digit.android.app.R;
import digit.android.app.api.messages.RichCardRow;
import digit.android.app.base.util.Views;
import digit.android.app.ui.MiddleEllipsizedTextView;

public class GoalmojiView extends RichCardRowView {
  TextView emojiTextView;
  MiddleEllipsizedTextView goalDescriptionWhite;
  MiddleEllipsizedTextView goalDescriptionBlack;
  TextView goalAmountBlack;
  RobotoTextView goalAmountWhite;
  PercentRelativeLayout progressBar;
  CardView goalmojiRowContainer;

  /**
   * Row data read by every setup step; it must be set before updateFromData runs.
   */
  RichCardRow richCardRow;

  public GoalmojiView(Context context, RichCardRow richCardRow) {
    super(context);
    inflate(context, R.layout.rich_card_goalmoji_view, this);
    // Binding has to precede updateFromData, because each setup step dereferences the bound
    // fields.
    ButterKnife.bind(this, this);
    Views.setAppDefaultTypeface(this);

    this.richCardRow = richCardRow;
    updateFromData();
  }

  @Override public void updateFromData() {
    setupEmoji();
    setupTextViewsAndListeners();
    setupAmount();
    updateProgressBarNonAnimated();
    setupClickToSendIfNeeded();
  }

  /**
   * Resetting to zero first makes the animated growth start from an empty bar rather than from the
   * width already applied in updateFromData.
   */
  @Override public void setShouldAnimate(boolean shouldAnimate) {
    super.setShouldAnimate(shouldAnimate);
    if (shouldAnimate) {
      resetProgressBarNonAnimated();
      updateProgressBarAnimated();
    }
  }

  private void setupClickToSendIfNeeded() {
    if (richCardRow.isActionable()) {
      goalmojiRowContainer.setOnClickListener(view -> clickedGoalmojiRow());
    }
  }

  public void clickedGoalmojiRow() {
    if (mInteractionHandler != null) {
      mInteractionHandler.clickedActionableText(richCardRow.action);
    }
  }

  @Override public boolean shouldRemoveParentBorder() {
    return richCardRow.emoji != null;
  }

  private void setupEmoji() {
    if (richCardRow.emoji != null) {
      emojiTextView.setText(richCardRow.emoji);
    } else {
      emojiTextView.setText(null);
    }
  }

  private void setupTextViewsAndListeners() {
    String text = richCardRow.text;

    setupOnChangeListener(goalAmountWhite, goalAmountBlack, true);
    setupOnChangeListener(goalDescriptionWhite, goalDescriptionBlack, false);

    goalDescriptionBlack.setText(text);
    goalDescriptionWhite.setText(text);
  }

  private int getWindowLocactionX(View view) {
    int[] locations = new int[2];
    view.getLocationInWindow(locations);
    return locations[0];
  }

  private void setupAmount() {
    // With an emoji the row shows the target amount, otherwise the current amount. If the chosen
    // money is null, the amount views keep their previous text.
    if (richCardRow.emoji != null) {
      if (richCardRow.targetMoney == null) return;
      goalAmountBlack.setText(richCardRow.targetMoney.display);
      goalAmountWhite.setText(richCardRow.targetMoney.display);
    } else {
      if (richCardRow.currentMoney == null) return;
      goalAmountBlack.setText(richCardRow.currentMoney.display);
      goalAmountWhite.setText(richCardRow.currentMoney.display);
    }
  }

  /**
   * Waits for the black view's next layout, then sizes the white view to the black view's width.
   * Its left margin is the black view's window x minus 14.5 dp (e.g. x = 100 px at density 2 gives
   * 100 - 29 = 71 px), and its right margin is 10.5 dp. For amounts, the start margin is set too;
   * below API 17 the progress bar is hidden instead.
   */
  private void setupOnChangeListener(TextView whiteTextView, TextView blackTextView, Boolean shouldSetMarginStart) {
    blackTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Posting with zero delay runs the reads and the layout-param change after the current
        // layout callback returns, instead of inside it.
        new Handler().postDelayed(() -> {
          // The cast assumes the white view's parent supplies margin layout params.
          ViewGroup.MarginLayoutParams marginLayoutParams = (MarginLayoutParams) whiteTextView.getLayoutParams();
          marginLayoutParams.width = blackTextView.getWidth();

          int margin = (getWindowLocactionX(blackTextView) - (int) Views.dp2px(getContext(), 14.5f));
          marginLayoutParams.setMargins(margin, 0, (int) Views.dp2px(getContext(), 10.5f), 0);

          if (shouldSetMarginStart) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
              marginLayoutParams.setMarginStart(margin);
            } else {
              progressBar.setAlpha(0);
            }
          }

          whiteTextView.setLayoutParams(marginLayoutParams);
          // Inside the lambda, this still means the anonymous listener, so the listener removes
          // itself and runs only once per setup call.
          blackTextView.removeOnLayoutChangeListener(this);
        }, 0);
      }
    });
  }

  /**
   * Grows the bar to the progress fraction plus 0.0275, starting after 300 ms and lasting 500 ms.
   * For example, 50 of 200 gives 0.25 + 0.0275 = 0.2775.
   */
  private void updateProgressBarAnimated() {
    float extraEdge = 0.0275f;
    float targetPercent = getProgressPercent() + extraEdge;
    ObjectAnimator animator = ViewPropertyObjectAnimator.animate(progressBar)
        .widthPercent(targetPercent)
        .get();
    AnimatorSet setAnimator = new AnimatorSet();
    setAnimator.play(animator);
    setAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    setAnimator.setStartDelay(300);
    setAnimator.setDuration(500);
    setAnimator.start();
  }

  /**
   * Same target width as the animated version, but with zero delay and duration, so the width
   * applies immediately.
   */
  private void updateProgressBarNonAnimated() {
    float extraEdge = 0.0275f;
    float targetPercent = getProgressPercent() + extraEdge;
    ObjectAnimator animator = ViewPropertyObjectAnimator.animate(progressBar)
        .widthPercent(targetPercent)
        .get();
    AnimatorSet setAnimator = new AnimatorSet();
    setAnimator.play(animator);
    setAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    setAnimator.setStartDelay(0);
    setAnimator.setDuration(0);
    setAnimator.start();
  }

  private void resetProgressBarNonAnimated() {
    float targetPercent = 0f;
    ObjectAnimator animator = ViewPropertyObjectAnimator.animate(progressBar)
        .widthPercent(targetPercent)
        .get();
    AnimatorSet setAnimator = new AnimatorSet();
    setAnimator.play(animator);
    setAnimator.setDuration(0);
    setAnimator.start();
  }

  /**
   * Returns 0 when either money or its amount is null. The quotient is not clamped, so a current
   * amount above the target yields a fraction above 1.
   */
  private float getProgressPercent() {
    if (richCardRow.targetMoney == null
        || richCardRow.targetMoney.amount == null
        || richCardRow.currentMoney == null
        || richCardRow.currentMoney.amount == null) {
      return 0.0f;
    }

    return (float) (richCardRow.currentMoney.amount / richCardRow.targetMoney.amount);
  }
}
