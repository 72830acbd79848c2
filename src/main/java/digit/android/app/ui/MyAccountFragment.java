/*
 * Shows the signed-in user's account screen and links out to editing details, changing the bank
 * account, help, referrals and signing out. onCreateView inflates the layout, binds views, sets up
 * the toolbar and wires each click to an app-state change, a fragment transaction or a logout.
 * onResume first fills the text fields from locally held User and Profile objects, then asks
 * CachedApiClient for a fresh profile and redraws from the response. The activity field is set in
 * onCreateView and refreshed in onResume, and every handler and callback relies on it.
 */
package digit.android.app.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import digit.android.app.AppState;
import digit.android.app.Constants;
import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.api.CachedApiClient;
import digit.android.app.api.Server;
import digit.android.app.api.common.Profile;
import digit.android.app.api.common.User;
import digit.android.app.api.profile.ApiProfileResponse;
import digit.android.app.api.profile.ProfileHeaderDisplayInfo;
import digit.android.app.base.util.Alerts;
import digit.android.app.base.util.Keyboards;
import digit.android.app.base.util.Views;
import digit.android.app.managers.LogoutManager;
import digit.android.app.ui.view.ProfileHeader;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * As a LogoutManager.OnLogout it receives the logout-complete callback, and as an
 * AppActivity.OnBackPressed it takes over the back button.
 */
public class MyAccountFragment extends BaseFragment implements AppActivity.OnBackPressed, Constants, LogoutManager.OnLogout {

    @Bind(R.id.bottomSheet) CardView bottomSheet;
    @Bind(R.id.bottomSheetLayout) LinearLayout bottomSheetLayout;
    @Bind(R.id.referralLink) TextView referralLink;
    @Bind(R.id.edit) RelativeLayout edit;
    @Bind(R.id.name) TextView name;
    @Bind(R.id.email) TextView email;
    @Bind(R.id.phone) TextView phone;
    @Bind(R.id.accountName) TextView accountName;
    @Bind(R.id.bankAccountChangeView) View bankAccountChangeView;
    @Bind(R.id.signOut) View signOut;
    @Bind(R.id.helpCenter) View helpCenter;
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.profileHeader) ProfileHeader mProfileHeader;
    /**
     * Host activity, looked up from the lifecycle activity. It is used for analytics, app-state
     * navigation, alerts and the toolbar.
     */
    AppActivity activity;
    /**
     * Created only when sign-out is clicked. It stays null until then.
     */
    private LogoutManager logoutManager;

    /**
     * Arguments are an empty bundle; nothing is read back from them in this class.
     */
    public static MyAccountFragment newInstance() {
        MyAccountFragment fragment = new MyAccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The gray highlight style is applied to the theme before inflation, so the inflated views
        // pick up its control-highlight colour.
        getContext().getTheme().applyStyle(R.style.AppTheme_colorControlHighlight_gray, true);
        View root = Views.setAppDefaultTypeface(inflater.inflate(R.layout.fragment_my_account, container, false));
        // Binding must come before setToolbarData and the click wiring below, since they
        // dereference the bound fields.
        ButterKnife.bind(this, root);
        // Assigned before setToolbarData because that method calls activity.setSupportActionBar.
        activity = AppActivity.getAppActivity(getLifecycleActivity());

        setToolbarData();
        edit.setOnClickListener(v -> {
            DigitAnalytics.getInstance().track(activity, "Clicked Edit Your Info");
            AppState.set(activity, AppState.VERIFY);
        });

        // Draws the header from ProfileHeaderDisplayInfo.get() right away. onResume redraws it
        // from the server response if the profile request succeeds.
        mProfileHeader.configureForHeaderInfo(ProfileHeaderDisplayInfo.get());

        signOut.setOnClickListener(v -> {
            // A fresh LogoutManager is built per click with this fragment as its callback, so
            // onLogoutCallback runs when the logout finishes.
            logoutManager = new LogoutManager(this);
            DigitAnalytics.getInstance().track(activity, "Clicked Sign Out");
            logoutManager.logoutUser(getLifecycleActivity().getApplicationContext(), true);
        });

        // The change-bank bundle is built once here and reused on every click, unlike the
        // help-center bundle, which is rebuilt per click.
        final Bundle bundle = new Bundle();
        bundle.putString("URL", "https://savings-app.example/disconnect-checking-account");
        bankAccountChangeView.setOnClickListener(v -> AppState.set(activity,
                AppState.CHANGE_BANK, bundle));
        helpCenter.setOnClickListener(v -> {
            DigitAnalytics.getInstance().track(activity, "Clicked Help Center");
            Bundle data = new Bundle();
            data.putString("URL", "https://help.savings-app.example/hc/en-us");
            AppState.set(activity, AppState.HELP_CENTER, data);
        });
        referralLink.setOnClickListener(view -> {
            showReferFragment();
        });
        DigitAnalytics.getInstance().track(activity, "Viewed Profile Modal");
        return root;
    }

    @Override
    public void onLogoutCallback() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.digit.LOG_OUT"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the activity's own toolbar; this screen shows its own bound mToolbar instead.
        activity.toolbar.hide();
        activity = AppActivity.getAppActivity(getLifecycleActivity());
        Keyboards.hideKeyboard(activity);

        // Shows locally held data at once when both User and Profile exist; if either is null the
        // fields keep their old text until the request below returns.
        User user = User.get();
        Profile profile = Profile.get();
        if (user != null && profile != null) {
            updateUi(profile, user);
        }

        CachedApiClient.getInstance().profile(new Callback<ApiProfileResponse>() {
            @Override
            public void success(final ApiProfileResponse profileResponse, Response clientResponse) {
                mProfileHeader.configureForHeaderInfo(profileResponse.getProfileHeaderInfo());
                final User user = profileResponse.getUser();
                final Profile profile = profileResponse.profile;
                // The response is put before updateUi runs, so the later User and Profile reads
                // see this data.
                profileResponse.put();
                updateUi(profile, user);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure, only an error alert is shown; any data already drawn from local
                // objects stays on screen.
                new Alerts(Alerts.Type.ERROR)
                        .withMessage(Server.getMessage(retrofitError))
                        .show(activity);
            }
        }, true);
    }

    //Currently unused.
    private void share(String shareMessage) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out Savings App");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        intent.setType("text/plain");
        DigitAnalytics.getInstance().track(getLifecycleActivity(), "Shared");
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    @Override
    public boolean onBackPressed() {
        navigateBack();
        return true;
    }

    /** Update UI based on Profile and User data. */
    private void updateUi(final Profile profile, final User user) {
        name.setText(user.firstName + " " + user.lastName);
        email.setText(user.email);
        if (user.mobileNumber != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                phone.setText(PhoneNumberUtils.formatNumber(user.mobileNumber));
            } else {
                try {
                    phone.setText(PhoneNumberUtils.formatNumber(user.mobileNumber, Locale.US.getCountry()));
                } catch (Exception e) {
                    phone.setText(user.mobileNumber);
                }
            }
        }
        accountName.setText(profile.accountName);

    }

    /**
     * Adds ReferFragment on top of R.id.container rather than replacing it, and puts it on the
     * back stack so a back press removes it and shows this screen again.
     */
    private void showReferFragment() {
        ReferFragment fragment = ReferFragment.newInstance();
        getLifecycleActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Makes the bound toolbar the activity's action bar with title and up button. The back arrow
     * is tinted with the accent colour, and tapping it calls navigateBack, the same path as the
     * back button.
     */
    private void setToolbarData() {
        mToolbar.setTitle(R.string.my_account);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.toolBarTextColorNew));
        activity.setSupportActionBar(mToolbar);

        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_48px);
        upArrow.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
        mToolbar.setNavigationIcon(upArrow);
        mToolbar.setNavigationOnClickListener(view -> navigateBack());
    }

    /**
     * Finishes the whole host activity, not just this fragment, then hides the keyboard for it.
     */
    private void navigateBack() {
        activity.finish();
        Keyboards.hideKeyboard(activity);
    }
}
