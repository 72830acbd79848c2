/*
 * Shows a password prompt that signs the current user in again and, on success, moves the app to
 * the user-editing state. onCreateView binds the views, styles the toolbar and password field, and
 * sends both the keyboard's editor action and the submit button to submit. submit sends the stored
 * email with the typed password to the login API and turns the reply into a state change, an
 * inline password error or an error alert. A text watcher recolours the submit button as the field
 * fills or empties, and on each edit it resets the hint and the text colours captured at creation.
 */
package digit.android.app.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.segment.analytics.Properties;

import digit.android.app.AppState;
import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.api.Server;
import digit.android.app.api.common.User;
import digit.android.app.api.login.ApiLoginRequest;
import digit.android.app.api.login.ApiLoginResponse;
import digit.android.app.base.util.Alerts;
import digit.android.app.base.util.Keyboards;
import digit.android.app.base.util.Views;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VerifyFragment extends BaseFragment {
    public VerifyFragment() { }

    public static VerifyFragment newInstance() {
        VerifyFragment f = new VerifyFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * The generated binder fills these view fields in onCreateView, and its unbind sets them back
     * to null.
     */
    TextInputEditText password;
    Toolbar mToolbar;
    Button submitButton;
    TextInputLayout inputPassword;
    View actionBarShadowPreLollipop;

    AppActivity activity;
    /**
     * The password's text colours as first laid out, which the text watcher restores after each
     * edit.
     */
    ColorStateList oldColors;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = Views.setAppDefaultTypeface(inflater.inflate(R.layout.fragment_verify, container, false));
        ButterKnife.bind(this, view);
        
        // Resetting the typeface to the default and then applying a password transformation
        // replaces the font the field had while keeping its characters masked.
        password.setTypeface(Typeface.DEFAULT);
        password.setTransformationMethod(new PasswordTransformationMethod());

        // This must run before setToolbarData, which calls into activity.
        activity = AppActivity.getAppActivity(getLifecycleActivity());

        setToolbarData();

        submitButton.setTypeface(null, Typeface.BOLD);
        password.addTextChangedListener(new MyTextWatcher(inputPassword, "PASSWORD", password));

        // Returns true for any action ID, so every editor action from the keyboard submits and is
        // consumed.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }});

        oldColors = password.getTextColors();

        Properties properties = new Properties();
        properties.put("type", "Your Info");
        DigitAnalytics.getInstance().track(
            getLifecycleActivity(),
            "Viewed Authentication",
            properties);

        return view;
    }

    void clickSubmit() {
        submit();
    }

    private void submit() {
        // The keyboard is hidden even when the field is empty; an empty password sends no request
        // and shows nothing.
        Keyboards.hideKeyboard(activity);
        if(password.getText().toString().length() > 0){
            activity.showProgress();
            final String email = User.get().email;
            Server.getApi().login(
                new ApiLoginRequest(email, password.getText().toString()),
                new Callback<ApiLoginResponse>() {

                @Override
                public void success(ApiLoginResponse apiLoginResponse, Response response) {
                    activity.hideProgress();
                    // inputPassword is null once the view is unbound, so a reply that arrives
                    // after that skips the error reset.
                    if(inputPassword != null) inputPassword.setErrorEnabled(false);

                    Properties properties = new Properties();
                    properties.put("type", "Your Info");
                    DigitAnalytics.getInstance().track(
                        getLifecycleActivity(),
                        "Submitted Authentication",
                        properties);

                    // A successful login hands control to the app state for modifying the user;
                    // the fragment does not navigate by itself.
                    AppState.set(activity, AppState.MODIFY_USER);
                }

                @Override
                public void failure(RetrofitError error) {
                    activity.hideProgress();
                    JSONObject errorObject = Server.getErrorObject(error);
                    // There are three outcomes: an error body with a signinKey entry marks the
                    // password wrong inline; a parsed body without that key shows nothing; and no
                    // parsed body at all shows a generic alert with an empty title.
                    if (errorObject != null) {
                        try {
                            if (errorObject.has("signinKey")) {
                                setError(inputPassword, "Your password was incorrect.", password);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        new Alerts(Alerts.Type.ERROR).withMessage(R.string.error_verify).withTitle("").show(activity);
                    }
                }
            });
        }
    }


    private class MyTextWatcher implements TextWatcher {

        private TextInputLayout textInputLayout;
        private EditText editText;
        private String hint;

        private MyTextWatcher(TextInputLayout textInputLayout, String hint, EditText editText) {
            this.textInputLayout = textInputLayout;
            this.hint = hint;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)  {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // This reads the password field directly, not the watcher's editText; for example,
            // typing one character turns the button accent, and deleting it restores the
            // bottomButtonText colour.
            if(password.getText().toString().length() > 0){
                submitButton.setTextColor(getResources().getColor(R.color.accent));
            }else{
                submitButton.setTextColor(getResources().getColor(R.color.bottomButtonText));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every change, setting the hint back to the watcher's text, the accent
            // hint style and the original text colours.
            removeError();
        }

        private void removeError() {
            textInputLayout.setHint(hint);
            textInputLayout.setHintTextAppearance(R.style.textAppearance_TextInputLayout_accent);
            editText.setTextColor(oldColors);
        }
    }

    /**
     * Shows errorText on the layout, enables its error display and moves focus there; a later
     * successful login or the toolbar's navigation click turns error display off again.
     */
    private void setError(TextInputLayout inputLayoutGroup, String errorText, EditText editText) {
        inputLayoutGroup.setError(errorText);
        inputLayoutGroup.setErrorEnabled(true);
        inputLayoutGroup.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, the keyboard is hidden and focus returns to the password
        // field.
        Keyboards.hideKeyboard(activity);
        password.requestFocus();
    }

    private void setToolbarData(){
        mToolbar.setTitle(R.string.verify_fragment_title);
        mToolbar.setNavigationContentDescription(R.string.close_button);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.toolBarTextColorNew));

        // setSupportActionBar must come first, because the getSupportActionBar calls below act on
        // the toolbar it installs.
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP tints the back arrow's drawn pixels with the accent colour and leaves its
        // transparent areas clear.
        drawable.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
        activity.getSupportActionBar().setHomeAsUpIndicator(drawable);

        mToolbar.setNavigationOnClickListener(view -> {
            // Going back pops the top back stack entry, clears any password error and hides the
            // keyboard.
            activity.getSupportFragmentManager().popBackStack();
            if(inputPassword != null) inputPassword.setErrorEnabled(false);
            Keyboards.hideKeyboard(activity);
        });
        setupToolbarPreLollipopIfNeeded();
    }

    /* Fills the password field with a fixed value; not attached to any view. */
    private boolean fillTestPassword(View view) {
        password.setText("PASSWORD_PLACEHOLDER");
        return true;
    }

    private void setupToolbarPreLollipopIfNeeded() {
        // Views have no elevation before Lollipop, so a separate shadow view is made visible
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            actionBarShadowPreLollipop.setVisibility(View.VISIBLE);
        }
    }
}
