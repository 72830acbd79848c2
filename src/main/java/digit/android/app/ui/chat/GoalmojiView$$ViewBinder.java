/*
 * Looks up the seven views a GoalmojiView needs by resource id in the source, casts each one to
 * its field's declared type and stores it on the target. unbind clears the same seven fields. The
 * quoted field name passed with each lookup labels any error for that field.
 */
package digit.android.app.ui.chat;

import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

public class GoalmojiView$$ViewBinder<T extends GoalmojiView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is a required one, so every listed id is expected in the inflated layout. If one
    // is missing, the failure is reported against the quoted field name.
    view = finder.findRequiredView(source, R.id.emoji, "field 'emojiTextView'");
    target.emojiTextView = finder.castView(view, R.id.emoji, "field 'emojiTextView'");
    view = finder.findRequiredView(source, R.id.description_white, "field 'goalDescriptionWhite'");
    target.goalDescriptionWhite = finder.castView(view, R.id.description_white, "field 'goalDescriptionWhite'");
    view = finder.findRequiredView(source, R.id.description_black, "field 'goalDescriptionBlack'");
    target.goalDescriptionBlack = finder.castView(view, R.id.description_black, "field 'goalDescriptionBlack'");
    view = finder.findRequiredView(source, R.id.amount_black, "field 'goalAmountBlack'");
    target.goalAmountBlack = finder.castView(view, R.id.amount_black, "field 'goalAmountBlack'");
    view = finder.findRequiredView(source, R.id.amount_white, "field 'goalAmountWhite'");
    target.goalAmountWhite = finder.castView(view, R.id.amount_white, "field 'goalAmountWhite'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.goalmoji_row_container, "field 'goalmojiRowContainer'");
    target.goalmojiRowContainer = finder.castView(view, R.id.goalmoji_row_container, "field 'goalmojiRowContainer'");
  }

  /**
   * Nulls every field that bind set, so the target no longer references the views.
   */
  @Override public void unbind(T target) {
    target.emojiTextView = null;
    target.goalDescriptionWhite = null;
    target.goalDescriptionBlack = null;
    target.goalAmountBlack = null;
    target.goalAmountWhite = null;
    target.progressBar = null;
    target.goalmojiRowContainer = null;
  }
}
