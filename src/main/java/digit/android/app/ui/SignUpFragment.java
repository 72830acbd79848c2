/*
 * Runs the sign-up form for a mobile number and password, whose wording, toolbar and error styling
 * depend on whether the "welcomeMatLogin" experiment variant is active. onCreateView binds the
 * views, installs text watchers that recolor the button and restore hints and colors, and sends
 * view analytics. The button click and the keyboard action both validate the fields and then ask
 * the user to confirm the number; only confirmation calls callSignUp. A successful response stores
 * the session cookie and user and moves the app to phone confirmation. A failed one shows the
 * server's messages on the matching inputs.
 */
package digit.android.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.segment.analytics.Properties;

import digit.android.app.AppApplication;
import digit.android.app.AppState;
import digit.android.app.DigitAnalytics;
import digit.android.app.Experiments;
import digit.android.app.R;
import digit.android.app.Utils;
import digit.android.app.api.Server;
import digit.android.app.api.common.User;
import digit.android.app.api.signup.ApiSignUpRequest;
import digit.android.app.api.signup.ApiSignUpResponse;
import digit.android.app.base.util.Alerts;
import digit.android.app.base.util.Keyboards;
import digit.android.app.base.util.Prefs;
import digit.android.app.base.util.Views;
import digit.android.app.ui.view.DigitChatKeyboardLayoutManager;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * onBackPressed lets the hosting activity hand the back key to this fragment, and its boolean
 * result goes back to the host.
 */
public class SignUpFragment extends BaseFragment implements AppActivity.OnBackPressed {

    // Views are bound by SignUpFragment$$ViewBinder
    Toolbar mToolbar;

    EditText password;

    EditText mobileNumber;

    Button signUpButton;

    TextInputLayout inputMobileNumber;

    TextInputLayout inputPassword;

    RelativeLayout rootView;

    /**
     * Set in onCreateView; the listeners that read it run only after that.
     */
    AppActivity activity;

    /**
     * The mobile field's original text colors, which both text watchers restore after each edit.
     */
    ColorStateList oldColors;

    String formattedNumber = "";
    /**
     * A Set-Cookie value must start with this prefix to be stored as the session token.
     */
    private final String SESSION_COOKIE = "digit-co=";
    /**
     * Carousel positions read from the fragment arguments and sent with the "Viewed Signup Form"
     * event.
     */
    private int furthestSlideViewed = 0;
    private int clickedOnCTASlideIndex = 0;
    /**
     * Never reassigned in this class, so onBackPressed returns true for every back press.
     */
    private boolean mShouldOverrideNavBackToGoToLanding = true;
    /**
     * Evaluated once, when the fragment is constructed. A match means mixed-case hints, no toolbar
     * setup, no button recoloring, and outlined field backgrounds that switch on errors.
     */
    private boolean isWelcomeMatVariant = Experiments.getExperimentVariant("welcomeMatLogin")
            .equals("welcomeMatLoginVariant");

    public SignUpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  Views.setAppDefaultTypeface(inflater.inflate(R.layout.fragment_sign_up, container, false));
        // Fills every view field through SignUpFragment$$ViewBinder; all field access below
        // depends on it.
        ButterKnife.bind(this, view);

        signUpButton.setTypeface(null, Typeface.BOLD);
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());

        // The keyboard action key follows the same validate, track and confirm path as the button,
        // tagged "Keyboard Button". Returning true consumes the action even when validation fails.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Keyboards.hideKeyboard(activity);

                if (validateSignUp()) {
                    trackFormSubmission("Keyboard Button");
                    showConfirmMobileNumberAlert();
                }

                return true;
            }
        });

        activity = AppActivity.getAppActivity(getLifecycleActivity());

        // The hint MyTextWatcher puts back after each password edit, cased to match the variant.
        String passwordHint = isWelcomeMatVariant ? "Password" : "PASSWORD";
        password.addTextChangedListener(new MyTextWatcher(inputPassword, passwordHint, password));
        formatNumber();
        // Captured after the watchers are registered, which works because they read it only on
        // later edits.
        oldColors = mobileNumber.getTextColors();

        if (!isWelcomeMatVariant) {
            setToolbarData();
        }

        // The fragment must be created with an arguments Bundle; a missing key reads as 0.
        furthestSlideViewed = getArguments().getInt("furthestSlideViewed");
        clickedOnCTASlideIndex = getArguments().getInt("clickedOnCTASlideIndex");

        trackViewedSignupForm();

        // Replaces the DEFAULT typeface set above so that both fields render in the mobile field's
        // typeface.
        password.setTypeface(mobileNumber.getTypeface());

        return view;
    }
    
    /**
     * Adds a watcher to the mobile field. Outside the variant it colors the button accent whenever
     * this field has any text. After every edit it restores the hint, the accent hint style and
     * the original text color.
     */
    private void formatNumber() {
        mobileNumber.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, final int start,
                                      int before, int count) {
                if (!isWelcomeMatVariant) {
                    if (mobileNumber.getText().toString().length() > 0) {
                        signUpButton.setTextColor(getResources().getColor(R.color.accent));
                    } else {
                        signUpButton.setTextColor(getResources().getColor(R.color.bottomButtonText));
                    }
                }
            }

            public void afterTextChanged(Editable editable) {
                String hint = isWelcomeMatVariant ? "Mobile Number" : "MOBILE NUMBER";
                inputMobileNumber.setHint(hint);
                inputMobileNumber.setHintTextAppearance(R.style.textAppearance_TextInputLayout_accent);
                mobileNumber.setTextColor(oldColors);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
        });
    }

    /**
     * Always sends "Viewed Signup Form" with the carousel positions. In the variant it also sends
     * "Viewed Intro" with the variant name and a welcome mat "Viewed Element".
     */
    private void trackViewedSignupForm() {
        Properties properties = new Properties();
        properties.put("furthestSlideViewed", furthestSlideViewed);
        properties.put("clickedOnCTASlideIndex", clickedOnCTASlideIndex);
        DigitAnalytics.getInstance().track(getLifecycleActivity(), "Viewed Signup Form", properties);

        if (isWelcomeMatVariant) {
            Properties vars = new Properties();
            vars.put("welcomeMatLogin", Experiments.getExperimentVariant("welcomeMatLogin"));
            DigitAnalytics.getInstance().track(getLifecycleActivity(), "Viewed Intro", vars);

            trackWelcomeMatView();
        }
    }

    /**
     * buttonType is "Button" for a click or "Keyboard Button" for the editor action. The button's
     * current label goes out as elementContent.
     */
    private void trackFormSubmission(String buttonType) {
        String eventSource = isWelcomeMatVariant ? "Welcome Mat Signup Screen" : "Signup Screen";

        Properties properties = new Properties();
        properties.put("eventSource", eventSource);
        properties.put("elementType", buttonType);
        properties.put("elementContent", signUpButton.getText().toString());
        DigitAnalytics.getInstance().track(getLifecycleActivity(), "Submitted Signup Form", properties);
    }

    /**
     * Errors are cleared first. The variant then finishes the whole activity, and otherwise the
     * user is routed to the carousel; either way the flag, which stays true, is returned.
     */
    @Override
    public boolean onBackPressed() {
        clearErrors();
        if(isWelcomeMatVariant) {
            getLifecycleActivity().finish();
        }
        else if(mShouldOverrideNavBackToGoToLanding) {
            routeToWelcomeCarousel();
        }
        return mShouldOverrideNavBackToGoToLanding;
    }

    void clickSignUp() {
        Keyboards.hideKeyboard(activity);

        // When validation fails nothing is shown: no error, no event and no dialog.
        if (validateSignUp()) {
            trackFormSubmission("Button");
            showConfirmMobileNumberAlert();
        }
    }

    /**
     * Sends a "Clicked Element" event and then replaces the current activity with a new
     * AppActivity that loads the login fragment. A layout without the button gets no listener.
     */
    private void listenToLoginButton(View view) {
        final Button loginBtn = view.findViewById(R.id.log_in_button);
        if (loginBtn != null) {
            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Properties properties = new Properties();
                    properties.put("eventSource", "Welcome Mat Signup Screen");
                    properties.put("elementType", "Button");
                    properties.put("elementContent", loginBtn.getText().toString());
                    DigitAnalytics.getInstance().track(getLifecycleActivity(), "Clicked Element", properties);
                    Intent i = new Intent(activity, AppActivity.class);
                    i.putExtra("fragmentToLoad", "login");
                    activity.startActivity(i);
                    activity.finish();
                }
            });
        }
    }

    /**
     * Error text is removed on both layouts. The variant also turns error display off and puts
     * back the normal outline that setError swapped out.
     */
    private void clearErrors() {
        inputPassword.setError(null);
        inputMobileNumber.setError(null);

        if(isWelcomeMatVariant) {
            inputPassword.setErrorEnabled(false);
            inputMobileNumber.setErrorEnabled(false);

            password.setBackgroundResource(R.drawable.stroke_rectangle_corners_8dp_padded);
            mobileNumber.setBackgroundResource(R.drawable.stroke_rectangle_corners_8dp_padded);
        }
    }

    private void trackWelcomeMatView() {
        DigitAnalytics analytics = DigitAnalytics.getInstance();
        Properties vars = new Properties();
        vars.put("eventSource", "Welcome Mat");
        vars.put("elementType", "Welcome Mat Signup Screen");
        analytics.track(getLifecycleActivity(), "Viewed Element", vars);
    }

    /**
     * Runs only after the user confirms the number in the dialog.
     */
    private void callSignUp() {
        activity.showProgress();

        // Any stored user, token and id are cleared before the request, so a failed sign-up leaves
        // no earlier session behind.
        User.clear();
        Prefs.put(R.string.USER_TOKEN, null);
        Prefs.put(R.string.USER_ID, null);

        clearErrors();

        // The raw field text is sent without trimming; validateSignUp only checked the trimmed
        // values.
        String mobNum = mobileNumber.getText().toString();
        String pass = password.getText().toString();

        Server.getApi().signUp(
                new ApiSignUpRequest(mobNum, pass),
                new Callback<ApiSignUpResponse>() {
                    @Override
                    public void success(ApiSignUpResponse apiSignUpResponse, Response response) {
                        activity.hideProgress();

                        // Removes the three referral keys from default preferences; commit writes
                        // them synchronously.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppApplication.context);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("referredByCustomReferralCode").remove("referredByUserId").remove("referredByTrackingId");
                        editor.commit();

                        // Header names are compared case-insensitively. The first Set-Cookie value
                        // starting with "digit-co=" is stored whole as the token and ends the
                        // loop. If no header matches, the progress indicator hides but no state
                        // change or message follows.
                        for (Header header : response.getHeaders()) {
                            if ("Set-Cookie".toLowerCase().equals(header.getName().toLowerCase()) && header.getValue() != null) {
                                if (header.getValue().startsWith(SESSION_COOKIE)) {
                                    Prefs.put(R.string.USER_TOKEN, header.getValue());
                                    Prefs.put(R.string.USER_ID, apiSignUpResponse.user.id);

                                    // The user is saved and read back. A null user or id is logged
                                    // as non-fatal, and the analytics alias and identify step is
                                    // skipped.
                                    apiSignUpResponse.user.put();
                                    User user = User.get();

                                    if(user == null || user.id == null) {
                                        DigitAnalytics.getInstance().logNonFatal("User.get() == null || User.get().id == null after signup");
                                    } else {
                                        DigitAnalytics.getInstance().aliasAndIdentify(user.id, getContext());
                                    }

                                    AppState.set(activity, AppState.CONFIRMPHONENUMBER);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        activity.hideProgress();

                        // A null result, where no error object is available, falls through to the
                        // generic sign-up error alert.
                        JSONObject errorObject = Server.getErrorObject(error);

                        if (errorObject != null) {
                            try {
                                // Each key is checked on its own, so one response can raise a
                                // general alert and several field errors. "hash" also targets the
                                // password field, so when both keys are present the hash message
                                // replaces the password one.
                                if (errorObject.has("error")) {
                                    new Alerts(Alerts.Type.ERROR).withMessage(errorObject.getString("error")).withTitle("").show(activity);
                                }
                                if (errorObject.has("password")) {
                                    setError(inputPassword, errorObject.getString("password"), password);
                                }
                                if (errorObject.has("hash")) {
                                    setError(inputPassword, errorObject.getString("hash"), password);
                                }
                                if (errorObject.has("mobileNumber")) {
                                    setError(inputMobileNumber, errorObject.getString("mobileNumber"), mobileNumber);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            new Alerts(Alerts.Type.ERROR).withMessage(R.string.error_sign_up).withTitle("").show(activity);
                        }
                    }
                }
        );
    }

    /**
     * Both fields must contain something other than whitespace; for example a password of "   "
     * fails. The number's format is not checked.
     */
    private boolean validateSignUp() {
        boolean isValid = true;

        String number = mobileNumber.getText().toString().trim();
        String pass = password.getText().toString().trim();

        if (pass.equals("")) {
            isValid = false;
        }

        if (number.equals("")) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Shows the message, turns error display on and focuses the layout. In the variant it also
     * switches the field to the error outline, which clearErrors puts back.
     */
    private void setError(TextInputLayout layout, String error, EditText hookView) {
        layout.setError(error);
        layout.setErrorEnabled(true);
        layout.requestFocus();

        if(isWelcomeMatVariant) {
            hookView.setBackgroundResource(R.drawable.stroke_rectangle_corners_8dp_padded_error);
        }
    }

    /**
     * The toolbar becomes the support action bar with an up arrow. The arrow is tinted accent with
     * an SRC_ATOP color filter, and its click clears errors and routes to the carousel.
     */
    private void setToolbarData() {
        mToolbar.setTitle(R.string.sign_up_create_account);
        // Copies the title into the content description so accessibility services announce it.
        mToolbar.setContentDescription(mToolbar.getTitle());
        mToolbar.setTitleTextColor(getResources().getColor(R.color.toolBarTextColorNew));

        activity.setSupportActionBar(mToolbar);

        // Relies on setSupportActionBar above so that getSupportActionBar is not null.
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);

        activity.getSupportActionBar().setHomeAsUpIndicator(upArrow);
        mToolbar.setNavigationOnClickListener(view -> {
            clearErrors();
            routeToWelcomeCarousel();
        });
    }

    /**
     * Not cancelable, so the dialog closes only through "Yes", which starts the sign-up request,
     * or through "No", which cancels it.
     */
    public void showConfirmMobileNumberAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setCancelable(false);

        builder.setTitle("Is this correct?");
        builder.setMessage("You entered your mobile number as:" + "\n" + mobileNumber.getText().toString());
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callSignUp();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    private void routeToWelcomeCarousel() {
        Utils.routeToReactApp(activity);
    }

    /**
     * Watches the password field. hint and textInputLayout say what removeError restores, and
     * editText is the field whose color it resets.
     */
    private class MyTextWatcher implements TextWatcher {

        private EditText editText;
        private String hint;
        private TextInputLayout textInputLayout;
        private MyTextWatcher(TextInputLayout textInputLayout, String hint, EditText editText) {
            this.textInputLayout = textInputLayout;
            this.hint = hint;
            this.editText = editText;
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            //DON'T ALTER
            if(mobileNumber.getText().hashCode() == s.hashCode()) {
                DigitChatKeyboardLayoutManager.getInstance().storeKeyboardLayoutHeights(
                        rootView, getLifecycleActivity().getWindowManager().getDefaultDisplay());
            }
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            //DON'T ALTER
            if(mobileNumber.getText().hashCode() == s.hashCode()) {
                DigitChatKeyboardLayoutManager.getInstance().storeKeyboardLayoutHeights(
                        rootView, getLifecycleActivity().getWindowManager().getDefaultDisplay());
            }

            // Outside the variant, the button turns accent only while both fields are non-empty;
            // e.g. a number with an empty password gives the bottomButtonText color.
            if (!isWelcomeMatVariant) {
                if (mobileNumber.getText().toString().length() > 0 && password.getText()
                        .toString()
                        .length() > 0) {
                    signUpButton.setTextColor(getResources().getColor(R.color.accent));
                } else {
                    signUpButton.setTextColor(
                            getResources().getColor(R.color.bottomButtonText));
                }
            }
        }

        public void afterTextChanged(Editable s) {
            removeError();
        }

        /**
         * Restores the hint, the accent style and the original text color, but leaves the layout's
         * error message, which clearErrors removes.
         */
        private void removeError() {
            textInputLayout.setHint(hint);
            textInputLayout.setHintTextAppearance(R.style.textAppearance_TextInputLayout_accent);
            editText.setTextColor(oldColors);
        }
    }

    /**
     * The status bar color resource this fragment supplies to BaseFragment.
     */
    @Override
    protected int getStatusBarColorResId() {
        return R.color.black;
    }
}
