/*
 * Binds the eight children of a goal summary row by id: five text views, a progress bar, a divider
 * and the bordered container. Unbind nulls all of them.
 */
package digit.android.app.ui.chat;

import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

public class GoalSummaryView$$ViewBinder<T extends GoalSummaryView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so the layout must hold every id; the quoted field name appears in
    // the error when one is missing.
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.date_to_save_by, "field 'mDateToSaveBy'");
    target.mDateToSaveBy = finder.castView(view, R.id.date_to_save_by, "field 'mDateToSaveBy'");
    view = finder.findRequiredView(source, R.id.emoji, "field 'mEmoji'");
    target.mEmoji = finder.castView(view, R.id.emoji, "field 'mEmoji'");
    view = finder.findRequiredView(source, R.id.target_amount, "field 'mTargetAmount'");
    target.mTargetAmount = finder.castView(view, R.id.target_amount, "field 'mTargetAmount'");
    view = finder.findRequiredView(source, R.id.current_amount, "field 'mCurrentAmount'");
    target.mCurrentAmount = finder.castView(view, R.id.current_amount, "field 'mCurrentAmount'");
    view = finder.findRequiredView(source, R.id.goalmoji_summary_progress_bar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.goalmoji_summary_progress_bar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.bottom_divider, "field 'bottomDivider'");
    // The divider stays a plain View, so no cast is needed.
    target.bottomDivider = view;
    // The field is filled from the container_with_border id, not from an id named after the field.
    view = finder.findRequiredView(source, R.id.container_with_border, "field 'container'");
    target.container = finder.castView(view, R.id.container_with_border, "field 'container'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every field lets the view hierarchy be released after unbind.
    target.mDescription = null;
    target.mDateToSaveBy = null;
    target.mEmoji = null;
    target.mTargetAmount = null;
    target.mCurrentAmount = null;
    target.mProgressBar = null;
    target.bottomDivider = null;
    target.container = null;
  }
}
