/*
 * Shows the login form and runs sign-in against the server. onCreateView binds the views, then
 * wires keyboard submit, per-field text watchers and the toolbar. The sign-in button and the
 * keyboard's editor action both end in signInSubmit. It validates the fields, sends the login
 * request, and on success stores the session cookie and user before routing on. The back key,
 * toolbar navigation and logout all route to the welcome screen through routeToWelcomeCarousel.
 */
package digit.android.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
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

import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.Utils;
import digit.android.app.api.Server;
import digit.android.app.api.common.User;
import digit.android.app.api.login.ApiLoginRequest;
import digit.android.app.api.login.ApiLoginResponse;
import digit.android.app.base.util.Alerts;
import digit.android.app.base.util.Keyboards;
import digit.android.app.base.util.Prefs;
import digit.android.app.base.util.Views;
import digit.android.app.managers.LogoutManager;
import digit.android.app.managers.WebviewTakeoverManager;
import digit.android.app.ui.view.DigitChatKeyboardLayoutManager;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class LoginFragment extends BaseFragment implements AppActivity.OnBackPressed, LogoutManager.OnLogout {
    /**
     * Prefix of the session cookie; the first Set-Cookie value that starts with it is stored whole
     * as the user token.
     */
    private final String SESSION_COOKIE = "digit-co=";
    AppActivity activity;
    EditText email;
    EditText password;
    Toolbar mToolbar;
    Button signInButton;
    TextView forgotPassword;
    TextInputLayout inputEmail;
    TextInputLayout inputPassword;
    RelativeLayout rootView;
    /**
     * Email text colours captured at view creation; removeError restores either field's text
     * colour to these.
     */
    ColorStateList oldColors;
    private ProgressDialog logoutProgressDialog;
    /**
     * Decides whether onBackPressed routes away from this screen; it starts as true.
     */
    private boolean mShouldOverrideNavBackToGoToLanding = true;
    static final String SHOULD_OVERRIDE_NAV_BACK_TO_GO_TO_LANDING_BUNDLE_KEY = "SHOULD_OVERRIDE_NAV_BACK_TO_GO_TO_LANDING";

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching and the default typeface is applied to the
        // whole tree first, so the bold and typeface overrides below take precedence.
        final View view = Views.setAppDefaultTypeface(inflater.inflate(R.layout.fragment_login, container, false));

        // The bound fields are null until this call, so every line below that uses them must come
        // after it.
        ButterKnife.bind(this, view);
        signInButton.setTypeface(null, Typeface.BOLD);
        forgotPassword.setTypeface(null, Typeface.BOLD);
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());

        // Any editor action, Enter included, submits the form, a key only on its press, not its
        // release. Returning true consumes the action.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) signInSubmit();
                return true;
            }
        });
        // activity has to be resolved here, before setToolbarData and any submit, because both use
        // it.
        activity = AppActivity.getAppActivity(getLifecycleActivity());
        // Each watcher gets the hint text that removeError puts back on its layout.
        email.addTextChangedListener(new MyTextWatcher(inputEmail, "E-MAIL / MOBILE NUMBER", email));
        password.addTextChangedListener(new MyTextWatcher(inputPassword, "PASSWORD", password));
        oldColors = email.getTextColors();

        // Replaces the default typeface set above with the email layout's typeface, so both fields
        // match.
        password.setTypeface(inputEmail.getTypeface());

        setToolbarData();

        DigitAnalytics.getInstance().track(getLifecycleActivity(), "Viewed Signin");

        return view;
    }

    /**
     * Opens the reset-password page in whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if none can.
     */
    void onClickForgot() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/resetPassword"));
        startActivity(browserIntent);
    }

    void onClickSignIn(@SuppressWarnings("UnusedParameters") View caller) {
        signInSubmit();
    }

    /**
     * If either field is blank after trimming, the only effect is the hidden keyboard and no
     * message is shown. Otherwise the old email error is cleared, progress is shown and the
     * request is sent.
     */
    private void signInSubmit() {
        Keyboards.hideKeyboard(activity);
        if (validateSignIn()) {
            clearError();
            activity.showProgress();
            // The stored user is cleared before the request; on success response.user.put() stores
            // the new one.
            User.clear();
            // The key is sent untrimmed, although validation trims it, so surrounding spaces reach
            // the server.
            final String signinKey = this.email.getText().toString();
            Server.getApi().login(new ApiLoginRequest(signinKey, this.password.getText().toString()), new Callback<ApiLoginResponse>() {
                @Override
                public void success(ApiLoginResponse response, Response httpResponse) {
                    // Header names are compared case-insensitively. Only the first Set-Cookie
                    // whose value has the session prefix is handled, because of the return below.
                    for (Header header : httpResponse.getHeaders()) {
                        if ("Set-Cookie".toLowerCase().equals(header.getName().toLowerCase())) {
                            if (header.getValue() != null && header.getValue().startsWith(SESSION_COOKIE)) {
                                // The whole header value is stored, prefix and any cookie
                                // attributes included.
                                Prefs.put(R.string.USER_TOKEN, header.getValue());
                                response.user.put();
                                activity.hideProgress();
                                // Reads back the user just stored; identify and the success event
                                // are sent only if it has an id.
                                User user = User.get();
                                if (user != null && user.id != null)
                                {
                                    DigitAnalytics.getInstance().identify(user.id, getContext());
                                    DigitAnalytics.getInstance().track(getLifecycleActivity(), "Login Successful");
                                }

                                WebviewTakeoverManager.getInstance().showUpdatedTermsOfServiceIfNeeded(response.webviewTakeover,
                                        AppActivity.getAppActivity(getContext()));

                                // Routing comes last, after the token and user are stored and
                                // progress is hidden.
                                Utils.routeUserBasedOnSignupState(activity);
                                return;
                            }
                        }
                    }
                    // Without the session cookie the user cannot stay logged in.
                    activity.hideProgress();
                    new Alerts(Alerts.Type.ERROR)
                            .withMessage(R.string.error_network)
                            .withTitle("")
                            .show(activity);
                }

                @Override
                public void failure(RetrofitError error) {
                    activity.hideProgress();
                    // A null error object means no readable error body, which leads to the
                    // invalid-credentials alert below.
                    JSONObject errorResponse = Server.getErrorObject(error);
                    if (errorResponse != null) {
                        try {
                            // Both keys can be present, giving an alert and a field error from one
                            // response.
                            if (errorResponse.has("error")) {
                                new Alerts(Alerts.Type.ERROR)
                                        .withMessage(errorResponse.getString("error"))
                                        .withTitle("")
                                        .show(activity);
                            }
                            // A status of 400 makes setError show the local credentials message
                            // instead of the server's text.
                            if (errorResponse.has("signinKey"))
                                setError(inputEmail, errorResponse.getString("signinKey"), email, error.getResponse().getStatus());
                        } catch (Exception e)
                        {
                            // Any exception, a bad JSON value or a missing response among them, is
                            // printed and the remaining steps are skipped.
                            e.printStackTrace();
                        }
                    } else {
                        new Alerts(Alerts.Type.ERROR)
                                .withMessage(R.string.error_invalid_credentials)
                                .withTitle("")
                                .show(activity);
                    }
                }
            });
        }
    }

    /**
     * Needs activity to be set. The back arrow is tinted with the accent colour, and tapping it
     * clears the error and routes as the back key does.
     */
    private void setToolbarData() {
        mToolbar.setTitle("Log In");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.toolBarTextColorNew));
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
        activity.getSupportActionBar().setHomeAsUpIndicator(drawable);
        mToolbar.setNavigationOnClickListener(view -> {
            clearError();
            routeToWelcomeCarousel();
        });
    }

    private boolean fillTestCredentials(View view) {
        this.email.setText("tester+39@mail.example");
        this.password.setText("<test-password>");
        return true;
    }

    /**
     * One watcher per field. It restores that field's hint and colour after each edit and
     * recolours the sign-in button from both fields' content.
     */
    private class MyTextWatcher implements TextWatcher {
        private TextInputLayout textInputLayout;
        private String hint;
        private EditText editText;

        private MyTextWatcher(TextInputLayout textInputLayout, String hint, EditText editText) {
            super();
            this.textInputLayout = textInputLayout;
            this.hint = hint;
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            removeError();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            // Keyboard layout heights are stored only when the changed text hashes equal to the
            // email field's text, which is how an email edit is told apart from a password edit.
            if(email.getText().hashCode() == s.hashCode())
                DigitChatKeyboardLayoutManager.getInstance().storeKeyboardLayoutHeights(rootView, getLifecycleActivity().getWindowManager().getDefaultDisplay());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if(email.getText().hashCode() == s.hashCode())
                DigitChatKeyboardLayoutManager.getInstance().storeKeyboardLayoutHeights(rootView, getLifecycleActivity().getWindowManager().getDefaultDisplay());
            // The check is untrimmed, so a single space counts: "a" and " " give the accent
            // colour, while an empty password gives bottomButtonText.
            if (LoginFragment.this.email.getText().toString().length() > 0
                    && LoginFragment.this.password.getText().toString().length() > 0) {
                LoginFragment.this.signInButton.setTextColor(getResources().getColor(R.color.accent));
            } else
                LoginFragment.this.signInButton.setTextColor(getResources().getColor(R.color.bottomButtonText));
        }

        /**
         * Resets the hint, the hint style and the text colour; it does not clear an error set on
         * the layout.
         */
        private void removeError() {
            textInputLayout.setHint(hint);
            textInputLayout.setHintTextAppearance(R.style.textAppearance_TextInputLayout_accent);
            this.editText.setTextColor(oldColors);
        }
    }

    /**
     * Both fields are trimmed first, so "  " counts as empty and sign-in is refused.
     */
    private boolean validateSignIn() {
        String email = this.email.getText().toString().trim();
        String password = this.password.getText().toString().trim();

        return !(email.equals("") || password.equals(""));
    }

    private void setError(TextInputLayout textInputLayout, String errorMsg, EditText editText, int code) {
        // Any code other than 400 shows the server's message as given.
        textInputLayout.setError(code == 400 ? getSignInCredentialErrorText(editText) : errorMsg);
        textInputLayout.setErrorEnabled(true);
        textInputLayout.requestFocus();
    }

    /**
     * Only the email layout is cleared because setError is only called with inputEmail.
     */
    private void clearError() {
        inputEmail.setError(null);
    }

    @Override
    public boolean onBackPressed() {
        clearError();
        if (mShouldOverrideNavBackToGoToLanding) {
            routeToWelcomeCarousel();
        }
        // Returns the same flag that decided whether routing happened.
        return mShouldOverrideNavBackToGoToLanding;
    }

    private String getSignInCredentialErrorText(EditText editText) {
        final Editable text = editText.getText();
        final String type = TextUtils.isEmpty(text) || !Patterns.PHONE.matcher(text).matches()
                ? "email" : "mobile number";
        return "Your " + type + " or password were incorrect.";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLogoutCallback() {
        // The dialog is dismissed only if one was set.
        if (logoutProgressDialog != null) {
            logoutProgressDialog.dismiss();
        }
        routeToWelcomeCarousel();
    }

    private void routeToWelcomeCarousel() {
        Utils.routeToReactApp(activity);
    }

    @Override
    protected int getStatusBarColorResId() {
        return R.color.black;
    }
}
