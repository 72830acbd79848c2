/*
 * Lets the user change their first name, last name, e-mail and mobile number. onCreateView binds
 * the views, sets up the toolbar and attaches one watcher per field, and onResume refills the
 * fields from the stored User. Saving runs through submit, from the save button or any editor
 * action on the phone field: it checks that no field is blank and sends an update request keyed by
 * the stored user id. On success it stores the returned user and returns to the account screen; on
 * failure it shows an alert or marks failing fields in red with the server's messages. The
 * watchers recolour the save button, clear a field's error on edit and keep the phone number
 * formatted.
 */
package digit.android.app.ui;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import digit.android.app.AppState;
import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.api.Server;
import digit.android.app.api.common.User;
import digit.android.app.api.users.ApiUsersPutRequest;
import digit.android.app.api.users.ApiUsersPutResponse;
import digit.android.app.base.util.Alerts;
import digit.android.app.base.util.Keyboards;
import digit.android.app.base.util.Prefs;
import digit.android.app.base.util.Views;

import java.util.Locale;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditUserFragment extends BaseFragment implements AppActivity.OnBackPressed {
    EditText firstName;
    EditText lastName;
    EditText emailAddress;
    EditText mobilePhone;
    Toolbar mToolbar;
    Button saveButton;
    TextInputLayout inputFirstName;
    TextInputLayout inputLastName;
    TextInputLayout inputEmail;
    TextInputLayout inputPhone;
    View actionBarShadowPreLollipop;
    /**
     * Set in onCreateView; toolbar setup, keyboard hiding, progress display and navigation all go
     * through it.
     */
    AppActivity activity;
    /**
     * Text colours of firstName, captured before any error, that removeError uses to undo the red
     * which setError applies to any of the four fields.
     */
    ColorStateList oldColors;

    /**
     * Last result of phone formatting, shared by all four watchers; it becomes null when the
     * formatter cannot parse the number.
     */
    String formattedNumber = "";

    /**
     * The arguments bundle is left empty, and the fragment reads its data from User and Prefs
     * instead.
     */
    public static EditUserFragment newInstance() {
        EditUserFragment fragment = new EditUserFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = Views.setAppDefaultTypeface(inflater.inflate(R.layout.fragment_edit_user, container, false));
        ButterKnife.bind(this, view);
        // activity must be set before setToolbarData, which calls setSupportActionBar on it.
        activity = AppActivity.getAppActivity(getLifecycleActivity());

        setToolbarData();

        saveButton.setTypeface(null, Typeface.BOLD);

        // Each watcher gets the label text it restores on its layout once a server error on that
        // field is cleared.
        emailAddress.addTextChangedListener(new MyTextWatcher(inputEmail, "E-MAIL", emailAddress));
        mobilePhone.addTextChangedListener(new MyTextWatcher(inputPhone, "MOBILE PHONE", mobilePhone));
        firstName.addTextChangedListener(new MyTextWatcher(inputFirstName, "FIRST NAME", firstName));
        lastName.addTextChangedListener(new MyTextWatcher(inputLastName, "LAST NAME", lastName));
        oldColors = firstName.getTextColors();
        // actionId is not checked, so any editor action from the phone field triggers submit, and
        // returning true consumes it.
        mobilePhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                submit();
                return true;
            }
        });

        DigitAnalytics.getInstance().track(getLifecycleActivity(), "Viewed Edit Your Information");

        return view;
    }

    /**
     * Called by the binder's debounced save-button listener.
     */
    void clickEdit() {
        submit();
    }

    private void submit() {
        Keyboards.hideKeyboard(activity);
        // validateSignUp fails on any blank field; nothing is then sent and no message is shown.
        if (validateSignUp()) {
            DigitAnalytics.getInstance().track(getLifecycleActivity(), "Submitted Edit Your Information");
            Keyboards.hideKeyboard(activity);

            // Both callbacks call hideProgress, so the indicator is cleared on success and on
            // failure.
            activity.showProgress();
            // Fields are sent untrimmed, and the phone goes as its formatted text; for example a
            // field holding 5551234567 has been turned into (555) 123-4567 by the watcher and is
            // sent that way.
            Server.getApi().updateUser(Prefs.getString(R.string.USER_ID), new ApiUsersPutRequest(firstName.getText().toString(), lastName.getText().toString(),
                            emailAddress.getText().toString(), mobilePhone.getText().toString()),
                    new Callback<ApiUsersPutResponse>() {
                        @Override
                        public void success(final ApiUsersPutResponse apiUsersPutResponse, Response response) {
                            apiUsersPutResponse.user.put();
                            activity.hideProgress();
                            // A successful save leaves the screen at once.
                            popBackToMyAccountFragment();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            activity.hideProgress();
                            // When no error object can be read, only the generic alert appears.
                            JSONObject errorObject = Server.getErrorObject(error);

                            // Keys are checked one after another, so one response can raise the
                            // alert and mark several fields. Because setError requests focus, the
                            // last marked field keeps it; errors on both email and firstName leave
                            // focus on the first-name layout.
                            if (errorObject != null) {
                                try {
                                    if (errorObject.has("error")) {
                                        new Alerts(Alerts.Type.ERROR).withMessage(errorObject.getString("error")).withTitle("").show(activity);
                                    }
                                    if (errorObject.has("mobileNumber")) {
                                        JSONObject mobileNumber = errorObject.getJSONObject("mobileNumber");
                                        // Each field error is an object whose message text
                                        // replaces that field's label.
                                        setError(inputPhone, mobileNumber.getString("message"), mobilePhone);
                                    }
                                    if (errorObject.has("email")) {
                                        JSONObject email = errorObject.getJSONObject("email");
                                        setError(inputEmail, email.getString("message"), emailAddress);
                                    }
                                    if (errorObject.has("lastName")) {
                                        JSONObject lastname = errorObject.getJSONObject("lastName");
                                        setError(inputLastName, lastname.getString("message"), lastName);
                                    }
                                    if (errorObject.has("firstName")) {
                                        JSONObject fistName = errorObject.getJSONObject("firstName");
                                        setError(inputFirstName, fistName.getString("message"), firstName);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                new Alerts(Alerts.Type.ERROR).withMessage("Not able to edit profile").withTitle("").show(activity);
                            }
                        }
                    });
        }
    }

    /**
     * Trimming makes a field holding only spaces count as blank; the result is true only when all
     * four fields have other text.
     */
    private boolean validateSignUp() {
        String firstName = this.firstName.getText().toString().trim();
        String lastName = this.lastName.getText().toString().trim();
        String email = emailAddress.getText().toString().trim();
        String phone = mobilePhone.getText().toString().trim();

        return !firstName.equals("") && !lastName.equals("") && !email.equals("") && !phone.equals("");
    }

    /**
     * One watcher per field: it owns that field's layout and label, but its button colouring and
     * phone formatting look at all four fields.
     */
    private class MyTextWatcher implements TextWatcher {
        private TextInputLayout textInputLayout;
        private String hint;
        private EditText editText;

        private MyTextWatcher(final TextInputLayout textInputLayout, String hint, EditText editText) {
            this.textInputLayout = textInputLayout;
            this.hint = hint;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Lengths here are untrimmed, so a field of only spaces counts as filled for the
            // colour while validateSignUp treats it as blank.
            if (emailAddress.getText().toString().length() > 0 && mobilePhone.getText().toString().length() > 0
                    && firstName.getText().toString().length() > 0 && lastName.getText().toString().length() > 0) {
                saveButton.setTextColor(getResources().getColor(R.color.accent));
            } else {
                saveButton.setTextColor(getResources().getColor(R.color.bottomButtonText));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit to this watcher's field clears that field's error before the request is
            // sent again.
            removeError();

            // Every watcher reformats the phone, so edits to the name or e-mail fields also
            // rewrite it; a single character is left as typed.
            String phone = mobilePhone.getText().toString().trim();
            if (phone.length() > 1) {
                // The two-argument formatNumber needs Lollipop, so older devices use the
                // one-argument form; Locale.US.getCountry() gives the country code US.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    formattedNumber = PhoneNumberUtils.formatNumber(phone);
                } else {
                    formattedNumber = PhoneNumberUtils.formatNumber(phone, Locale.US.getCountry());
                }

                // setText re-enters this watcher. The equality check ends the loop once the text
                // already matches its formatted form. Text the formatter can't parse (null) stays.
                if (formattedNumber != null && !mobilePhone.getText().toString().equals(formattedNumber)) {
                    mobilePhone.setText(formattedNumber);
                    // setText puts the cursor at the start; typing goes on at the end
                    mobilePhone.setSelection(mobilePhone.length());
                }
            }
        }

        private void removeError() {
            // Puts the watcher's fixed label back, replacing the server message that setError
            // placed there.
            textInputLayout.setHint(hint);
            textInputLayout.setHintTextAppearance(R.style.textAppearance_TextInputLayout_accent);
            editText.setTextColor(oldColors);
        }
    }

    /**
     * Shows a server message as the field's label, turns the label style and text red, then moves
     * focus to that layout.
     */
    private void setError(TextInputLayout textInputLayout, String hint, EditText editText) {
        textInputLayout.setHint(hint);
        textInputLayout.setHintTextAppearance(R.style.textAppearance_TextInputLayout_red);
        editText.setTextColor(getResources().getColor(R.color.red));
        textInputLayout.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the fields are overwritten from the stored User and unsaved
        // edits are lost. User.get() must return a user here, and each setText fires the watchers.
        Keyboards.hideKeyboard(activity);

        User user = User.get();
        firstName.setText(user.firstName);
        lastName.setText(user.lastName);
        emailAddress.setText(user.email);

        // The same version split as in the watcher chooses the formatter for the stored number.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mobilePhone.setText(PhoneNumberUtils.formatNumber(user.mobileNumber));
        } else {
            mobilePhone.setText(PhoneNumberUtils.formatNumber(user.mobileNumber, Locale.US.getCountry()));
        }
    }

    private void setToolbarData() {
        mToolbar.setTitle("Edit Account");
        mToolbar.setTitleTextColor(getResources().getColor(R.color.toolBarTextColorNew));
        activity.setSupportActionBar(mToolbar);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The close icon is tinted with the accent colour, and tapping it leaves the screen the
        // same way the back key does.
        Drawable closeIcon = getResources().getDrawable(R.drawable.ic_close_24dp);
        closeIcon.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
        mToolbar.setNavigationIcon(closeIcon);
        mToolbar.setNavigationContentDescription(R.string.close_button);
        mToolbar.setNavigationOnClickListener(view -> popBackToMyAccountFragment());
        setupToolbarPreLollipopIfNeeded();
    }

    private void setupToolbarPreLollipopIfNeeded() {
        // pre-lollipop toolbars have no elevation, so show a fake shadow view
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            actionBarShadowPreLollipop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single exit used by a successful save, the close icon and the back key. It first clears the
     * fragment stack to its root, then switches the app state to my account.
     */
    private void popBackToMyAccountFragment() {
        activity.FRAGMENT_HELPER.clearToRoot(activity);
        AppState.set(activity, AppState.MY_ACCOUNT);
    }

    /**
     * Back always leaves for the account screen and reports true.
     */
    @Override
    public boolean onBackPressed() {
        popBackToMyAccountFragment();
        return true;
    }
}
