/*
 * Screen where a signed-up user enters a mobile number during signup. onCreateView binds the
 * views, sets up the toolbar and text listeners, and may jump straight to phone confirmation when
 * the saved signup state calls for it. Pressing the button or the keyboard's action key runs
 * submit, which checks the field is not blank and sends addMobileNumber. On success the returned
 * user is stored and the app moves to CONFIRMPHONENUMBER; on failure the server's messages are
 * shown as alerts or field errors. Back leads to a logout prompt, and onLogoutCallback then hands
 * control to the React app.
 */
package digit.android.app.ui;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.AppState;
import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.Utils;
import digit.android.app.api.Server;
import digit.android.app.api.addPhoneNumber.ApiAddPhoneNumberRequest;
import digit.android.app.api.addPhoneNumber.ApiAddPhoneNumberResponse;
import digit.android.app.api.common.User;
import digit.android.app.base.util.Keyboards;
import digit.android.app.base.util.Prefs;
import digit.android.app.base.util.Views;
import digit.android.app.managers.LogoutManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit.RetrofitError;

/**
 * Registers itself with LogoutManager as the logout callback, and takes over the activity's back
 * press, which never simply leaves this screen.
 */
public class AddPhoneNumberFragment extends BaseFragment implements AppActivity.OnBackPressed, LogoutManager.OnLogout {


    Toolbar mToolbar;

    private LogoutManager logoutManager;
    /**
     * The field's original text colours, saved in onCreateView so afterTextChanged can restore
     * them after each edit.
     */
    ColorStateList oldColors;
    Button addPhoneNumberButton;

    AppActivity activity;
    EditText mobileNumber;
    TextInputLayout inputMobileNumber;

    String formattedNumber="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: views must be bound before any field is read, and activity must
        // be set before setToolbarData uses it.
        View view = inflater.inflate(R.layout.fragment_add_phone_number, container, false);
        view = Views.setAppDefaultTypeface(view);
        ButterKnife.bind(this, view);
        addPhoneNumberButton.setTypeface(null, Typeface.BOLD);
        activity = AppActivity.getAppActivity(getLifecycleActivity());
        setToolbarData();
        formatNumber();
        oldColors =  mobileNumber.getTextColors();
        // Any editor action, not just Done, submits the form.
        mobileNumber.setOnEditorActionListener((v, actionId, event) -> {
                submit();
                return true;
        });

        // Runs only when the stored user is waiting for mobile confirmation and FROM_APP_STATE is
        // set. The flag is then cleared, so the automatic jump to CONFIRMPHONENUMBER happens once
        // rather than on every recreation of this view.
        if (User.get() != null && User.get().signupState.equals("confirmingMobileNumber")) {
            if (Prefs.getBoolean(R.string.FROM_APP_STATE)) {
                Map<String, String> metaData = new HashMap<>();
                metaData.put("mobileNumberIsNull", Boolean.toString(User.get().mobileNumber == null));
                Bugsnag.leaveBreadcrumb("User in confirmingMobileNumber state.", BreadcrumbType.STATE, metaData);
                AppState.set(activity, AppState.CONFIRMPHONENUMBER);
                Prefs.put(R.string.FROM_APP_STATE, false);
            }
        }
        Keyboards.hideKeyboard(getLifecycleActivity());
        DigitAnalytics.getInstance().track(getLifecycleActivity(), "Viewed Add Mobile Form");
        return view;
    }

    private void formatNumber() {
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Colours the button with the accent colour once the field has any text, and with
                // the plain bottom-button colour when it is empty.
                if(mobileNumber.getText().toString().length() > 0){
                    addPhoneNumberButton.setTextColor(getResources().getColor(R.color.accent));
                }else{
                    addPhoneNumberButton.setTextColor(getResources().getColor(R.color.bottomButtonText));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit resets the hint text and its appearance and restores the saved text
                // colours, so the field's look returns to normal as soon as the user types.
                inputMobileNumber.setHint("MOBILE NUMBER");
                inputMobileNumber.setHintTextAppearance(R.style.textAppearance_TextInputLayout_accent);
                mobileNumber.setTextColor(oldColors);
            }
        });
    }


    void clickAddPhone() {        submit();
    }

    /**
     * Turning errors off as well as nulling the message also removes the space the input layout
     * keeps for error text.
     */
    private void clearError() {
        inputMobileNumber.setErrorEnabled(false);
        inputMobileNumber.setError(null);
    }

    private void submit() {
        Keyboards.hideKeyboard(activity);
        // Only blank or whitespace-only input is rejected here; all other checks are left to the
        // server.
        if (validate()) {
            clearError();
            activity.showProgress();
            // The untrimmed text is sent, so leading or trailing spaces reach the server.
            String number = mobileNumber.getText().toString();


            final String userId = Prefs.getString(R.string.USER_ID);

            Server.getApi().addMobileNumber(userId, new ApiAddPhoneNumberRequest(number), new retrofit.Callback<ApiAddPhoneNumberResponse>() {
                @Override
                public void success(ApiAddPhoneNumberResponse apiAddPhoneNumberResponse, retrofit.client.Response response) {
                    activity.hideProgress();
                    // Stores the returned user before the breadcrumb, so User.get() here reflects
                    // the server's response.
                    apiAddPhoneNumberResponse.user.put();
                    Map<String, String> metaData = new HashMap<>();
                    metaData.put("mobileNumberIsNull", Boolean.toString(User.get().mobileNumber == null));
                    Bugsnag.leaveBreadcrumb("addMobileNumber api call success.", BreadcrumbType.STATE, metaData);
                    AppState.set(activity, AppState.CONFIRMPHONENUMBER);
                }

                @Override
                public void failure(RetrofitError error) {
                    activity.hideProgress();
                    // A null result means the error body could not be read as JSON, and the
                    // generic add-number message is shown instead.
                    final JSONObject object = Server.getErrorObject(error);

                    if (object != null) {
                        try {
                            // Both keys are checked independently, so one response can produce
                            // both a general alert and a field error. A JSON exception is only
                            // printed and leaves the form as it is.
                            if (object.has("error")) {
                                new digit.android.app.base.util.Alerts(digit.android.app.base.util.Alerts.Type.ERROR)
                                        .withMessage(object.getString("error"))
                                        .withTitle("")
                                        .show(activity);
                            }
                            if (object.has("mobileNumber")) {
                                setError(inputMobileNumber, object.getString("mobileNumber"), mobileNumber);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        new digit.android.app.base.util.Alerts(digit.android.app.base.util.Alerts.Type.ERROR)
                                .withMessage(R.string.error_add_phone_number)
                                .withTitle("")
                                .show(activity);
                    }

                }
            });
        }
    }


    private void setError(TextInputLayout field, String message, EditText editText) {
        // Picks the "already in use" path only when both phrases appear, for example "This mobile
        // number is already in use" gives true, but "Number already in use" gives false.
        setError(field, message, editText, message.contains("mobile number") && message.contains("already in use"));

    }



    private void setError(TextInputLayout field, String message, EditText editText, Boolean mobileIsUsed) {

        if(mobileIsUsed){
            showMobileAlreadyInUserAlert();
        }
        // The field error is set even when the login dialog is also shown.
        field.setError(message);
        field.setErrorEnabled(true);
        field.requestFocus();
    }




    private void showMobileAlreadyInUserAlert() {
        final android.app.AlertDialog.Builder builder =
                new android.app.AlertDialog.Builder(getLifecycleActivity());
        // Not cancelable, so the user must choose Login or Cancel.
        builder.setCancelable(false);
        builder.setTitle("Mobile number already in use");
        builder.setMessage("Would you like to log in instead?");

        builder.setPositiveButton("Login", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                inputMobileNumber.setErrorEnabled(false);
                Bundle b= new Bundle();
                // Passed with the LOGIN state so that back navigation from the login screen leads
                // to the landing screen.
                b.putBoolean("SHOULD_OVERRIDE_NAV_BACK_TO_GO_TO_LANDING",true);
                AppState.set(activity,AppState.LOGIN,b);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Cancel returns the user to the number field with the keyboard open so they can
                // enter a different number.
                inputMobileNumber.requestFocus();
                Keyboards.showKeyboard(getLifecycleActivity());
            }
        });
        builder.show();
    }


    private boolean validate() {
        return !mobileNumber.getText().toString().trim().equals("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the host activity's shared toolbar, because this screen shows its own mToolbar.
        AppActivity.getAppActivity(getLifecycleActivity()).toolbar.hide();
    }

    @Override
    protected int getStatusBarColorResId() {
        return R.color.black;
    }

    @Override
    public boolean onBackPressed() {
        showLogoutConfirmAlert();

        // Returning true consumes the back press, so the fragment is never popped here; leaving
        // only happens through the logout prompt.
        return true;

    }

    private void logoutUser() {
        // A new manager is created for each logout, with this fragment as the callback that
        // receives onLogoutCallback.
        logoutManager = new LogoutManager(this);
        // Passes true for shouldTrackAnalyticsEvent, so LogoutManager tracks "Signed Out".
        boolean shouldTrackAnalyticsEvent = true;
        logoutManager.logoutUser(getLifecycleActivity().getApplicationContext(), shouldTrackAnalyticsEvent);
    }

    private void showLogoutConfirmAlert() {

        final android.app.AlertDialog.Builder builder =
                new android.app.AlertDialog.Builder(getLifecycleActivity());
        // Not cancelable, so only the two buttons close the prompt.
        builder.setCancelable(false);
        builder.setMessage("By going back, you will be logged out. Are you sure you want to log out?");

        builder.setPositiveButton("Log out", (dialog, which) -> {

            logoutUser();

        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
                dialog.cancel();
        });
        builder.show();
    }
    
    private void setToolbarData() {
        // Aligns the toolbar title with the input field's start margin. API 17 and above read the
        // RTL-aware start margin, and older versions fall back to the left margin.
        LinearLayout.LayoutParams toolbarTextLayoutParams = (LinearLayout.LayoutParams) inputMobileNumber.getLayoutParams();
        int marginLeft;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            marginLeft = toolbarTextLayoutParams.getMarginStart();
        } else {
            marginLeft = toolbarTextLayoutParams.leftMargin;
        }
        mToolbar.setTitleMargin( marginLeft,0,0,0);
        mToolbar.setTitle("Add mobile number");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.toolBarTextColorNew));
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The back arrow drawable is tinted with the accent colour before it is used as the up
        // indicator.
        final Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
        activity.getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Unlike the system back button, the toolbar's navigation clears any field error and pops
        // the back stack directly, without the logout prompt.
        mToolbar.setNavigationOnClickListener(view ->{
            clearError();
            activity.getSupportFragmentManager().popBackStack();
        });
    }

    @Override
    public void onLogoutCallback() {
        // Called by LogoutManager once logout completes, and sends the user to the React part of
        // the app.
        Utils.routeToReactApp(activity);
    }
}
