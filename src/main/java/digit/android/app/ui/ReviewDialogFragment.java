/*
 * Shows a non-cancelable review prompt built from a custom layout whose four buttons report to a
 * ReviewDialogListener. showInActivity creates the fragment with a listener and shows it under a
 * fixed tag. onCreateDialog then inflates the layout and binds the buttons through the ViewBinder.
 */
package digit.android.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import digit.android.app.R;

/**
 * Review prompt dialog. The listener is set by newInstance; a dialog restored after its activity
 * is recreated takes the activity, which every caller passes as the listener.
 */
public class ReviewDialogFragment extends DialogFragment {
  /**
   * This is the tag the shown dialog is registered under in the activity's fragment manager.
   */
  static String REVIEW_DIALOG_FRAGMENT_TAG = "ReviewDialogFragment";

  public interface ReviewDialogListener {
    void onReviewStarClick(DialogFragment dialog);
    void onReviewDialogPositiveClick(DialogFragment dialog);
    void onReviewDialogNeutralClick(DialogFragment dialog);
    void onReviewDialogNegativeClick(DialogFragment dialog);
  }

  void onReviewStarsClicked() {
    // Stars and positive leave the dialog open, so closing it is up to the listener.
    mReviewDialogListener.onReviewStarClick(this);
  }

  void onReviewDialogPositiveClick() {
    mReviewDialogListener.onReviewDialogPositiveClick(this);
  }

  void onReviewDialogNeutralClick() {
    // Neutral and negative dismiss the dialog first and then tell the listener.
    dismiss();
    mReviewDialogListener.onReviewDialogNeutralClick(this);
  }

  void onReviewDialogNegativeClick() {
    dismiss();
    mReviewDialogListener.onReviewDialogNegativeClick(this);
  }

  private ReviewDialogListener mReviewDialogListener;

  public ReviewDialogFragment() {
  }

  public static ReviewDialogFragment newInstance(ReviewDialogListener reviewDialogListener) {
    ReviewDialogFragment fragment = new ReviewDialogFragment();
    fragment.mReviewDialogListener = reviewDialogListener;
    // Because the dialog is not cancelable, back presses and outside taps do not close it, so the
    // user has to pick a button.
    fragment.setCancelable(false);
    return fragment;
  }

  public static void showInActivity(Activity activity, ReviewDialogListener reviewDialogListener) {
    ReviewDialogFragment.newInstance(reviewDialogListener).show(activity.getFragmentManager(), REVIEW_DIALOG_FRAGMENT_TAG);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    if (mReviewDialogListener == null) {
      // The cast throws ClassCastException if the activity does not implement
      // ReviewDialogListener.
      mReviewDialogListener = (ReviewDialogListener) getActivity();
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    // The layout is inflated with no parent, then bound so the four buttons call the handlers
    // above.
    View rateUsDialogContentView = getActivity().getLayoutInflater().inflate(R.layout.review_dialog_content_view, null);
    ButterKnife.bind(this, rateUsDialogContentView);

    builder.setView(rateUsDialogContentView);
    return builder.create();
  }
}
