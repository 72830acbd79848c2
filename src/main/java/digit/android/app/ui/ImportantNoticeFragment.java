/*
 * Shows a notice telling the user their account needs fixing or is paused, chosen from the cached
 * Profile and User. Each reload works out which notice applies, with a broken account taking
 * precedence. It rebuilds the banner's colour, text and button only when that choice changes. The
 * button either sends an Unpause message and asks the host to hide the banner, or moves the app to
 * the fix-account state with a web address. The host context must implement the listener
 * interface, which is checked on attach.
 */
package digit.android.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import digit.android.app.AppState;
import digit.android.app.R;
import digit.android.app.api.CachedApiClient;
import digit.android.app.api.common.Profile;
import digit.android.app.api.common.User;
import digit.android.app.base.util.Views;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ImportantNoticeFragment extends BaseFragment {
    private static final String TAG = ImportantNoticeFragment.class.getName();

    /**
     * Profile account statuses that count as broken; matching is exact.
     */
    private static final Set<String> BROKEN_ACCOUNT_STATUS = new HashSet<String>(Arrays.asList("invalidMfa", "invalidCredentials"));
    private AppActivity activity;
    private OnImportantNoticeFragmentListener listener;

    /**
     * Null until the first reload of each view. A later null type only records null and leaves
     * the current banner on screen.
     */
    private ImportantNoticeType currentType;
    LinearLayout rootLayout;
    TextView noticeTextview;
    Button noticeButton;

    public static ImportantNoticeFragment newInstance() {
        return new ImportantNoticeFragment();
    }

    public enum ImportantNoticeType {
        FIX_ACCOUNT, PAUSED
    }

    public interface OnImportantNoticeFragmentListener {
        // required methods
        void sendMessage(String message);
        void hideImportantNotice();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = AppActivity.getAppActivity(getLifecycleActivity());
        View view = Views.setAppDefaultTypeface(inflater.inflate(
                R.layout.fragment_important_notice, container, false));
        ButterKnife.bind(this, view);
        // Fresh views show no banner yet, whatever an earlier view showed
        currentType = null;
        reload();
        return view;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host without the listener fails at once rather than at the first button
        // tap.
        if (!(context instanceof OnImportantNoticeFragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement OnImportantNoticeFragmentListener");
        }
        listener = (OnImportantNoticeFragmentListener) context;
    }

    /**
     * The message goes out before the host is asked to hide the banner.
     */
    private void sendUnpauseMessage() {
        listener.sendMessage("Unpause");
        listener.hideImportantNotice();
    }

    private void openFixAccountWebview() {
        Bundle webviewBundle = new Bundle();
        final String url = "https://api.company.example/fix";
        webviewBundle.putString("URL", url);
        // The address travels in the bundle under the key URL together with the FIX_ACCOUNT state.
        AppState.set(activity, AppState.FIX_ACCOUNT, webviewBundle);
    }

    /**
     * Unlike reload, this does not ask CachedApiClient for the profile first; it reads whatever
     * Profile and User hold now.
     */
    public static boolean shouldShow() {
        return isAccountBroken() || isUserPaused();
    }

    public void reload() {
        final ImportantNoticeType typeToShow = getTypeToShow();
        // Enums compare by identity here. When both values are null nothing is built, so a view
        // with nothing to show keeps the layout's own content.
        if (typeToShow == currentType) return;

        if (typeToShow == ImportantNoticeType.FIX_ACCOUNT) {
            setupFixAccountBanner();
        } else if (typeToShow == ImportantNoticeType.PAUSED) {
            setupPausedBanner();
        }
        currentType = typeToShow;
    }

    public void setupPausedBanner() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.paused_banner_bg));
        noticeTextview.setText(R.string.paused_banner_text);
        noticeButton.setText(R.string.paused_banner_unpause_button);
        noticeButton.setTextColor(getResources().getColor(R.color.paused_banner_bg));
        noticeButton.setOnClickListener(view -> sendUnpauseMessage());
    }

    public void setupFixAccountBanner() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.fix_account_banner_bg));
        noticeTextview.setText(R.string.fix_account_banner_text);
        noticeButton.setText(R.string.fix_account_button);
        noticeButton.setTextColor(getResources().getColor(R.color.fix_account_banner_bg));
        noticeButton.setOnClickListener(view -> openFixAccountWebview());
    }

    @Nullable private static ImportantNoticeType getTypeToShow() {
        // Asks CachedApiClient for the profile before the checks below read Profile.get().
        CachedApiClient.getInstance().profile(Profile.PUT_CALLBACK, false);
        // A broken account wins, so status invalidMfa together with digitSave paused gives
        // FIX_ACCOUNT.
        if (isAccountBroken()) {
            return ImportantNoticeType.FIX_ACCOUNT;
        } else if (isUserPaused()) {
            return ImportantNoticeType.PAUSED;
        }
        return null;
    }

    private static boolean isAccountBroken() {
        final Profile profile = Profile.get();
        if (profile == null) return false;

        final String accountStatus = profile.accountStatus;
        return BROKEN_ACCOUNT_STATUS.contains(accountStatus); // null won't be contained
    }

    private static boolean isUserPaused() {
        final User user = User.get();
        // A missing user or digitSave means not paused, and only the exact lower-case value paused
        // counts.
        if (user == null || user.digitSave == null) return false;
        return user.digitSave.equals("paused");
    }
}
