/*
 * Shows the referral screen and turns each tap into a share action plus a "Clicked Refer"
 * analytics event labelled with the channel. The ViewBinder fills the view fields and wires the
 * click handlers when onCreateView calls ButterKnife.bind, so the handlers can only fire after
 * that. Back presses and the close button both pop this fragment from the activity's back stack.
 */
package digit.android.app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.api.referral.ApiReferralResponse;
import digit.android.app.base.util.Keyboards;

import java.util.HashMap;

public class ReferFragment extends BaseFragment implements AppActivity.OnBackPressed {

  /**
   * These fields are package-private rather than private so the ViewBinder in the same package can
   * assign them.
   */
  LinearLayout mainContent;
  ViewGroup  revelLinearLayoutChild;
  LinearLayout closeButtonContainer;
  CardView bottomSheet;

  private BottomSheetBehavior<View> mBottomSheetBehavior;

  void clickedCloseImageView() {
    goBack();
  }
  public void clickedShareTwitter() {
    // Each handler starts the share for its destination, then logs its own label as the event
    // type. Here the label is "Twitter".
    ShareSheet.Destination.TWITTER.doShare(getLifecycleActivity(), "twitter", false);
    trackClick("Twitter");
  }
  public void clickedShareMail(){
    ShareSheet.Destination.MAIL.doShare(getLifecycleActivity(), "email", false);
    trackClick("email");
  }
  public void clickedShareMessage(){
    ShareSheet.Destination.MESSAGE.doShare(getLifecycleActivity(), "sms", false);
    trackClick("sms");
  }
  public void clickedCopyLink(){
    // With no referral response there is no link, so the tap shows no toast and logs no event.
    ApiReferralResponse apiReferralResponse = ApiReferralResponse.get();
    if (apiReferralResponse != null) {
      String link = "https://" + apiReferralResponse.getForChannel(false, "copied");
      ShareSheet.copyReferralLinkToClipboard(getLifecycleActivity(), link);
      showCopiedToast();
      trackClick("clipboard");
    }
  }
  public void clickedOtherApps(){
    mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
    ShareSheet.showOtherOptionsUI(getLifecycleActivity());
    trackClick("other-apps");
  }

  public ReferFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_refer, container, false);
    ButterKnife.bind(this, view);
    DigitAnalytics.getInstance().track(getContext(), "Viewed Refer");

    // Below API 21, the close container gets the white_ripple drawable as its background, set in
    // code.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      closeButtonContainer.setBackground(getResources().getDrawable(R.drawable.white_ripple));
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    hideKeyboardIfNeeded();
  }

  private void hideKeyboardIfNeeded() {
    // Posting with zero delay to the main looper runs the hide after onResume returns and the
    // current message finishes, not inside it.
    new Handler(Looper.getMainLooper()).postDelayed(
      new Runnable() {
        @Override
        public void run() {
          Keyboards.hideKeyboard(getLifecycleActivity());
        }
      }, 0);
  }

  private void showCopiedToast() {
    Context context = getLifecycleActivity();
    Toast.makeText(context, context.getString(R.string.refer_link_copied_to_clipboard), Toast.LENGTH_SHORT).show();
  }

  private void hideBottomSheet() {
    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
  }

  private void trackClick(String type) {
    // This one-entry map holds the tapped channel under the key "type", and it is sent with the
    // Clicked Refer event.
    HashMap eventProperties = new HashMap<>(1);
    eventProperties.put("type", type);
    DigitAnalytics.getInstance().track(getContext(),"Clicked Refer", eventProperties);
  }

  private void goBack() {
    // popBackStack is asynchronous, so the fragment is removed when the fragment manager next runs
    // its pending transactions.
    getLifecycleActivity().getSupportFragmentManager().popBackStack();
  }

  public static ReferFragment newInstance() {
    return new ReferFragment();
  }

  @Override
  public boolean onBackPressed() {
    goBack();
    // Returning true reports the back press as handled by this fragment.
    return true;
  }

}
