/*
 * Connects the four clickable views of the review dialog's layout to ReviewDialogFragment's
 * handlers. Each is wrapped in a debouncing listener so rapid repeat taps call a handler once.
 * findRequiredView fails with the quoted description if an id is missing.
 */
package digit.android.app.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import digit.android.app.R;

public class ReviewDialogFragment$$ViewBinder<T extends ReviewDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.review_stars_container, "method 'onReviewStarsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReviewStarsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.review_postive_button, "method 'onReviewDialogPositiveClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReviewDialogPositiveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.review_neutral_button, "method 'onReviewDialogNeutralClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReviewDialogNeutralClick();
      }
    });
    view = finder.findRequiredView(source, R.id.review_negative_button, "method 'onReviewDialogNegativeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReviewDialogNegativeClick();
      }
    });
  }

  /**
   * Only listeners are set and no views are stored in fields, so there is nothing to clear.
   */
  @Override public void unbind(T target) {
  }
}
