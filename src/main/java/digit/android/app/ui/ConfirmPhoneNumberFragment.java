/*
 * Screen where the user enters the code sent to their mobile number and accepts the terms before
 * confirming. onCreateView binds the views, appends the formatted number to the message, and wires
 * the keyboard action, the toolbar, the clickable terms links and a text watcher. The button and
 * the keyboard action both require the checked terms box, then submit checks that the code is not
 * blank and posts it with the stored user id. Success saves the returned user and moves the app to
 * the Plaid link state. Failure shows the server's message or marks the code field. Back, by key
 * or toolbar, returns to the add-phone-number state.
 */
package digit.android.app.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.AppState;
import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.api.ConfirmPhoneNumber.ApiConfirmPhoneNumberRequest;
import digit.android.app.api.ConfirmPhoneNumber.ApiConfirmPhoneNumberResponse;
import digit.android.app.api.Server;
import digit.android.app.api.common.User;
import digit.android.app.base.util.Alerts;
import digit.android.app.base.util.Keyboards;
import digit.android.app.base.util.Prefs;
import digit.android.app.base.util.Views;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConfirmPhoneNumberFragment extends BaseFragment {

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.code) TextInputEditText code;
    @Bind(R.id.messageConfirm) TextView messageConfirm;
    @Bind(R.id.inputCodeLayout) TextInputLayout inputCodeLayout;
    @Bind(R.id.confirmPhoneNumberButton) Button confirmPhoneNumberButton;
    @Bind(R.id.termsAndConditions) TextView termsAndConditions;
    @Bind(R.id.termsAndConditionsCheckbox) CheckBox termsAndConditionsCheckbox;

    /**
     * Text colours of the code field, captured at view creation and restored by the text watcher
     * on every edit.
     */
    ColorStateList oldColors;

    /**
     * Host activity, cached in onCreateView; alerts, progress, the action bar and state changes
     * all go through it.
     */
    AppActivity activity;

    private final String SESSION_COOKIE = "digit-co=";

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View rootView = Views.setAppDefaultTypeface(inflater.inflate(R.layout.fragment_confirm_phone_number, container, false));
        // This must come before any @Bind field is used; the generated binder throws if a required
        // view is missing from the layout.
        ButterKnife.bind(this, rootView);
        confirmPhoneNumberButton.setTypeface(null, Typeface.BOLD);

        // Cached here, before setToolbarData, setTermsText and the listeners read it.
        activity = AppActivity.getAppActivity(getLifecycleActivity());

        String mobileNumber = "";
        // The one-argument formatNumber is the only form before Lollipop; from Lollipop on, the
        // number is formatted with the US as the default country.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            mobileNumber = PhoneNumberUtils.formatNumber(User.get().mobileNumber);
        }else {
            mobileNumber = PhoneNumberUtils.formatNumber(User.get().mobileNumber, Locale.US.getCountry());
        }

        // The number is added on a new line after whatever text the layout already gives
        // messageConfirm, each time the view is created.
        messageConfirm.append("\n" + mobileNumber);

        // store the original text color so that it may be
        // restored when the code is edited
        oldColors =  code.getTextColors();

        // A keyboard action runs the same terms check and submit as the button. Returning true
        // consumes every action, whatever its id.
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(! termsAndConditionsCheckbox.isChecked()) {
                    new Alerts(Alerts.Type.ERROR)
                            .withMessage("Please agree to the terms and conditions.")
                            .withTitle("")
                            .show(activity);
                } else {
                    submit();
                }
                return true;
            }
        });

        // Both helpers need activity and the bound views, so they run after those are set.
        setToolbarData();
        setTermsText();

        // The watcher is added after oldColors is captured, so the colours it restores are the
        // original ones.
        watcher();
        // This is tracked every time the view is created, not once per fragment.
        DigitAnalytics.getInstance().track(getLifecycleActivity(), "Viewed Confirm Mobile Form");
        return rootView;
    }

    @OnClick(R.id.confirmPhoneNumberButton)
    void clickConfirm() {
        if(! termsAndConditionsCheckbox.isChecked()) {
            new Alerts(Alerts.Type.ERROR)
                    .withMessage("Please agree to the terms and conditions.")
                    .withTitle("")
                    .show(activity);
        } else
            submit();
    }

    private void submit() {
        // The keyboard is hidden even when validation fails; a blank code then leaves without any
        // message.
        Keyboards.hideKeyboard(activity);
        if (validate()) {

            // Progress is shown before the request, and each callback hides it.
            activity.showProgress();
            // Removes an earlier mobileCode error before the new attempt.
            clearError();
            // The code is sent as typed; the trim in validate only decides whether to send at all.
            String codeString = code.getText().toString();

            // Asynchronous Retrofit call keyed by the stored user id. On Android, Retrofit runs
            // these callbacks on the main thread, so they can touch views directly.
            Server.getApi().confirmMobileNumber(Prefs.getString(R.string.USER_ID), new ApiConfirmPhoneNumberRequest(codeString), new Callback<ApiConfirmPhoneNumberResponse>() {
                @Override public void success(ApiConfirmPhoneNumberResponse apiConfirmPhoneNumberResponse, Response response) {
                    // store the returned user
                    User user = apiConfirmPhoneNumberResponse.user;
                    // The returned user is stored before the app state changes.
                    user.put();
                    activity.hideProgress();

                    // Moves the app on to the Plaid link connect state.
                    AppState.set(activity, AppState.PLAID_LINK_CONNECT);
                }

                @Override public void failure(RetrofitError error) {
                    activity.hideProgress();
                    // When this returns null, the generic confirm-number error below is shown
                    // instead.
                    JSONObject jsonObject = Server.getErrorObject(error);
                    if(jsonObject != null) {
                        try {
                            // The two keys are checked independently, so a body holding both shows
                            // the alert and also marks the code field.
                            if(jsonObject.has("error")) {
                                new Alerts(Alerts.Type.ERROR)
                                        .withMessage(jsonObject.getString("error"))
                                        .withTitle("")
                                        .show(activity);
                            }
                            if(jsonObject.has("mobileCode")) {
                                setError(inputCodeLayout, jsonObject.getString("mobileCode"), code);
                            }
                        } catch (Exception e) {
                            // A failed JSON read is printed and otherwise ignored, leaving
                            // whatever was already shown.
                            e.printStackTrace();
                        }
                    } else {
                        new Alerts(Alerts.Type.ERROR)
                                .withMessage(R.string.error_confirm_phone_number)
                                .withTitle("")
                                .show(activity);
                    }
                }
            });
        }
    }

    @Override public void onResume() {
        super.onResume();
        final AppActivity appActivity = AppActivity.getAppActivity(getLifecycleActivity());
        // The shared app toolbar is hidden because this screen sets its own toolbar as the action
        // bar.
        appActivity.toolbar.hide();
        // The root view must be focusable and focused, or it never receives the key events handled
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        this.getView().setOnKeyListener((view, keyCode, event) -> {
            // Only the key-up of Back is consumed, and it switches to the add-phone-number state.
            // Key-down and all other keys return false and go on to normal handling.
            if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK){
                AppState.set(appActivity, AppState.ADDPHONENUMBER);
                return true;
            }
            return false;
        });
    }

    private void watcher() {
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing the first digit turns the button accent, and deleting back
                // to empty sets bottomButtonText again.
                if(code.getText().toString().length() > 0){
                    confirmPhoneNumberButton.setTextColor(getResources().getColor(R.color.accent));
                } else {
                    confirmPhoneNumberButton.setTextColor(getResources().getColor(R.color.bottomButtonText));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, setting the hint, its accent style and the saved text
                // colours back on the field.
                inputCodeLayout.setHint("SIX-DIGIT CODE");
                inputCodeLayout.setHintTextAppearance(R.style.textAppearance_TextInputLayout_accent);
                code.setTextColor(oldColors);
            }
        });
    }

    /**
     * The message stays visible until clearError runs, either on the next submit or on toolbar
     * back.
     */
    private void setError(TextInputLayout inputLayout, String error, TextInputEditText inputEditText) {
        inputLayout.setError(error);
        inputLayout.setErrorEnabled(true);
    }

    private void clearError() {
        inputCodeLayout.setError(null);
    }

    private boolean validate() {
        // Whitespace-only input counts as empty: "  " fails and "123456" passes. Length and digits
        // are not checked.
        return !code.getText().toString().trim().equals("");
    }

    private void setToolbarData() {
        mToolbar.setTitle("Confirm number");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.toolBarTextColorNew));
        // Makes this fragment's toolbar the activity's action bar, so the getSupportActionBar
        // calls below configure it.
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP tints only the drawable's opaque pixels accent, keeping the arrow's shape.
        upArrow.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
        activity.getSupportActionBar().setHomeAsUpIndicator(upArrow);
        // Set after setSupportActionBar, whose toolbar wrapper installs its own navigation
        // listener, so this listener is the one that runs. It clears any code error first.
        mToolbar.setNavigationOnClickListener(view -> {
            clearError();
            AppState.set(activity, AppState.ADDPHONENUMBER);
        });
    }

    private void setTermsText() {
        SpannableString spanString = new SpannableString(activity.getString(R.string.terms_and_conditions_text));
        final int accentColor = getResources().getColor(R.color.accent);
        ForegroundColorSpan color = new ForegroundColorSpan(accentColor);
        // One map is shared by all five link handlers; each click overwrites elementContent before
        // tracking, so only the latest value is sent.
        HashMap<String, String> properties = new HashMap<>();
        properties.put("eventSource", "Confirm Mobile Form");
        properties.put("elementType", "Link");
        properties.put("eventTarget", "Terms");
        // Each link span tracks the click with its own elementContent, then starts PolicyActivity
        // with a link extra. updateDrawState keeps the base link styling but removes the
        // underline.
        ClickableSpan termsOfUse = new ClickableSpan() {
            @Override public void onClick(View widget) {
                properties.put("elementContent", "Terms of Use");
                DigitAnalytics.getInstance()
                        .track(getLifecycleActivity(), "Clicked Element", properties);
                Intent intent = new Intent(getLifecycleActivity(), PolicyActivity.class);
                intent.putExtra("link", "https://app.example/terms");
                startActivity(intent);
            }

            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Same pattern as termsOfUse, with its own elementContent and link.
        ClickableSpan subscriptionServices = new ClickableSpan() {
            @Override public void onClick(View widget) {
                properties.put("elementContent", "Monthly Billing Agreement");
                DigitAnalytics.getInstance()
                        .track(getLifecycleActivity(), "Clicked Element", properties);
                Intent intent = new Intent(getLifecycleActivity(), PolicyActivity.class);
                intent.putExtra("link", "https://app.example/terms#subscription-services");
                startActivity(intent);
            }

            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Same pattern as termsOfUse, with its own elementContent and link.
        ClickableSpan eSignConsent = new ClickableSpan() {
            @Override public void onClick(View widget) {
                properties.put("elementContent", "E-Sign Consent");
                DigitAnalytics.getInstance()
                        .track(getLifecycleActivity(), "Clicked Element", properties);
                Intent intent = new Intent(getLifecycleActivity(), PolicyActivity.class);
                intent.putExtra("link", "https://app.example/terms#e-sign-consent");
                startActivity(intent);
            }

            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Same pattern as termsOfUse, with its own elementContent and link.
        ClickableSpan achAuthorization = new ClickableSpan() {
            @Override public void onClick(View widget) {
                properties.put("elementContent", "ACH Authorization");
                DigitAnalytics.getInstance()
                    .track(getLifecycleActivity(), "Clicked Element", properties);
                Intent intent = new Intent(getLifecycleActivity(), PolicyActivity.class);
                intent.putExtra("link", "https://app.example/terms#ach-authorization");
                startActivity(intent);
            }

            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Same pattern as termsOfUse, with its own elementContent and link.
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override public void onClick(View widget) {
                properties.put("elementContent", "Privacy Policy");
                DigitAnalytics.getInstance()
                    .track(getLifecycleActivity(), "Clicked Element", properties);
                Intent intent = new Intent(getLifecycleActivity(), PolicyActivity.class);
                intent.putExtra("link", "https://app.example/privacy");
                startActivity(intent);
            }

            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // These are character positions in the terms string resource and must follow any change to
        // that text. The ranges are end-exclusive, so they cover terms 19 to 31, billing 45 to 71,
        // e-sign 72 to 87, ACH 89 to 106 and privacy 112 to 126.
        final int termsOfStart = 19;
        final int termsOfEnd = termsOfStart + 12;
        final int subscriptionStart = 45;
        final int subscriptionEnd = subscriptionStart + 26;
        final int eSignStart = subscriptionEnd + 1;
        final int eSignEnd = eSignStart + 15;
        final int achStart = eSignEnd + 2;
        final int achEnd = achStart + 17;
        final int privacyStart = achEnd + 6;
        // privacyEnd is counted from achEnd, so 106 + 20 = 126 and the privacy range is 14
        // characters long.
        final int privacyEnd = achEnd + 20;
        // setSpan throws IndexOutOfBoundsException if any end passes the length of the resource
        // text.
        spanString.setSpan(termsOfUse, termsOfStart, termsOfEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(accentColor), termsOfStart, termsOfEnd,
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(subscriptionServices, subscriptionStart, subscriptionEnd,
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(accentColor), subscriptionStart, subscriptionEnd,
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(eSignConsent, eSignStart, eSignEnd,
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(accentColor), eSignStart, eSignEnd,
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(achAuthorization, achStart, achEnd,
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(accentColor), achStart, achEnd,
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(privacyPolicy, privacyStart, privacyEnd,
                           Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The privacy range reuses the colour span made above. The other four get fresh
        // ForegroundColorSpans because setting one span object again moves it rather than adding a
        // second range.
        spanString.setSpan(color, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndConditions.setText(spanString);
        // LinkMovementMethod is what makes ClickableSpans respond to taps; without it the text
        // would only be coloured.
        termsAndConditions.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background that LinkMovementMethod draws while a link
        // is pressed.
        termsAndConditions.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Black status bar colour resource for this screen, replacing the inherited one.
     */
    @Override protected int getStatusBarColorResId()
    {
        return R.color.black;
    }
}
