/*
 * Runs a multi-step bank connection flow as a small state machine driven by server replies.
 * onActivityCreated chooses a starting request from the arguments: a status request, an account
 * fetch, or a load of the bank passed in. Every reply goes to processBankResponse, which shows
 * form items for INCOMPLETE, polls again for POLLING and routes the user on COMPLETE. Shown fields
 * live in mFields and the latest form reply in mApiLongBankResponse; submitFields builds a request
 * from both, and its reply goes back into processBankResponse. The full-screen securing-connection
 * overlay and the toolbar back button depend on shared state, chiefly mQuestionNumber,
 * mAccountNumberField and the animation flag.
 */
package digit.android.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.Utils;
import digit.android.app.api.GenericNetworkRequest;
import digit.android.app.api.Server;
import digit.android.app.api.banks.ApiBankCredentialsRequest;
import digit.android.app.api.banks.ApiBankErrorResponse;
import digit.android.app.api.banks.ApiBankFormRequest;
import digit.android.app.api.banks.ApiBankMfaRequest;
import digit.android.app.api.banks.ApiBankResponse;
import digit.android.app.api.banks.ApiBankUnembeddedBodyRequest;
import digit.android.app.api.banks.ApiBanksResponse;
import digit.android.app.api.banks.Logo;
import digit.android.app.base.util.Alerts;
import digit.android.app.base.util.Keyboards;
import digit.android.app.base.util.Sets;
import digit.android.app.base.util.Views;
import digit.android.app.ui.view.BankSignupField;
import digit.android.app.ui.view.BankSignupLabel;
import digit.android.app.ui.view.BankSignupPassword;
import digit.android.app.ui.view.BankSignupRadioField;
import digit.android.app.ui.view.BankSignupText;
import digit.android.app.ui.view.SecuringConnectionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This Fragment displays a step in the bank signup flow, and prompts for fields
 * until the user is completed with signup.
 *
 * To start the flow at a defined step, provide an argument key to the Fragment.
 */
public class BankFormFlowFragment extends BaseFragment implements AppActivity.OnBackPressed {

    private static final String TAG = "BankFormFlowFragment";

    /**
     * The key that indicates that the flow should start by fetching the account
     * and processing the response.
     */
    public static final String KEY_START_IN_STATE_SELECTING_ACCOUNT = "state_selecting_account";

    /**
     * The key that indicates that the flow should start by requesting the account status.
     */
    public static final String KEY_START_IN_STATE_VERIFYING = "state_verifying";

    /**
     * The key that indicates that the flow should start by requesting the account status.
     */
    public static final String KEY_START_IN_STATE_CONNECTING = "state_connecting";

    /**
     * Key that can be used to skip the loading animation
     */
    public static final String KEY_SKIP_LOADING_ANIMATION = "skip_loading_animation";

    // Key for the initial bank model object
    public static final String KEY_API_INTIAL_BANK_RESPONSE = "bank";

    /**
     * Given to Server.getMessage by getErrorMessage, together with the network-error string used
     * as the fallback message.
     */
    private static final String MFA_ERROR_KEY = "mfa";

    // The URL request fields used to send fields from user input
    private static final String LOGIN_FIELD_NAME = "login";
    /**
     * These names classify a submission through Sets.containsLowerCaseString, and addField also
     * compares ACCOUNT_NUMBER_FIELD_NAME by exact equals to find the account-selection field.
     */
    private static final String ACCOUNT_NUMBER_FIELD_NAME = "accountNumber";
    private static final String ACTIVATE_ACCOUNT_ID_FIELD_NAME = "activateAccountId";

    // Length of time to wait between polling status on pages that can be in state POLLING
    private final static int POLL_INTERVAL_MS = 16000;
    private static final String ACCOUNTS_PARTIAL_URL = "/accounts.json";

    /**
     * Callback that endSecuringConnectionAnimation runs when the securing-connection view reports
     * it has finished, just before the overlay is hidden.
     */
    private interface OnSecuringConnectionAnimationListener {
        void onAnimationDone();
    }

    /**
     * The arguments bundle starts empty, so callers can put the start-state keys into
     * getArguments() before adding the fragment, and onActivityCreated always finds a bundle to
     * read.
     */
    public static BankFormFlowFragment newInstance() {
        final BankFormFlowFragment fragment = new BankFormFlowFragment();
        final Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    // State of the securing connection animation
    private boolean mIsSecuringConnectionAnimationPlaying;

    // View that will be displayed when the securing connection animation is visible
    private SecuringConnectionView mSecuringConnectionView;

    // Account number field, if it exists
    private BankSignupField mAccountNumberField = null;

    // Current bank form response
    private ApiBankResponse mApiLongBankResponse;

    // Status bar color of the current bank
    private int mStatusBarColor;

    // Toolbar configurator used to style the toolbar for the current bank
    private AppActivity.Toolbar.Configurator mToolbarConfigurator;

    // Fields of the current form
    private List<BankSignupField> mFields;

    // Question number (also page number)
    private int mQuestionNumber;

    //////// Listeners

    private final BankSignupField.OnChangeListener mOnFieldChangeListener = new BankSignupField.OnChangeListener() {
        @Override
        public void onFieldChanged() {
            // The continue button turns grey as soon as any field reports it is incomplete, and
            // gets its normal color back only when every field is complete. With no fields the
            // loop never runs and the button shows the normal color. Only the text color changes;
            // continueButtonClicked still submits when tapped.
            for (BankSignupField field : mFields) {
                if (!field.isComplete()) {
                    continueButton.setTextColor(
                            ContextCompat.getColor(getLifecycleActivity(), R.color.grayText));
                    return;
                }
            }

            continueButton.setTextColor(
                    ContextCompat.getColor(getLifecycleActivity(), R.color.buttonTextColor));
        }
    };

    /**
     * One callback serves every form submission. On success the reply goes to processBankResponse;
     * on failure the progress indicator and overlay are cleared before the error alert appears.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final Callback<ApiBankResponse> mButtonPressedCallback =
            new Callback<ApiBankResponse>() {
                @Override
                public void success(ApiBankResponse apiLongBankResponse, Response response) {
                    // Passing true makes the toolbar restyle from the reply's colors and logo once
                    // its items have been added.
                    BankFormFlowFragment.this.processBankResponse(apiLongBankResponse, true);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(TAG, "Error submitting request for bank sign up", error);
                    final AppActivity appActivity =
                            AppActivity.getAppActivity(getLifecycleActivity());
                    appActivity.hideProgress();
                    // The overlay may still be showing from an earlier POLLING reply, so it is
                    // removed here, which also restores the bank's status bar color before the
                    // alert.
                    hideSecuringConnectionAnimation();

                    new Alerts(Alerts.Type.ERROR)
                            .withMessage(getErrorMessage(error))
                            .show(appActivity);
                }
            };

//////// Life cycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = Views.setAppDefaultTypeface(
                inflater.inflate(R.layout.fragment_bank_form_flow, container, false));
        // Fills continueButton, bankInfoFields and securityMessage through the generated
        // ViewBinder; all later code relies on these being set.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AppActivity appActivity = AppActivity.getAppActivity(getLifecycleActivity());

        // This per-view state is reset each time the view is created. When the RESTART path in
        // sendStatusRequest detaches and reattaches the fragment, the rebuilt view therefore
        // starts with no fields and no overlay.
        mFields = new ArrayList<>();
        mSecuringConnectionView = null;
        mIsSecuringConnectionAnimationPlaying = false;

        final Bundle args = getArguments();
        // Verifying and connecting take the same path. mQuestionNumber starts at 1, so the first
        // INCOMPLETE reply hides the security message, and back navigation stays off because
        // shouldAllowBackNavigation requires mQuestionNumber <= 0.
        if (args.getBoolean(KEY_START_IN_STATE_VERIFYING) ||
                args.getBoolean(KEY_START_IN_STATE_CONNECTING)) {
            // Skip the form steps and ask the server for the current status
            mQuestionNumber = 1;
            appActivity.showProgress();
            sendStatusRequest(true);
            return;
        }
        if (args.getBoolean(KEY_START_IN_STATE_SELECTING_ACCOUNT)) {
            mQuestionNumber = 1;
            // The account reply goes straight to processBankResponse with restyling turned on,
            // because no bank entry was passed in to style the toolbar first.
            fetchAccountsAndProcessResponse(appActivity);
            return;
        }

        appActivity.showProgress();
        // The default start is taken when no start-state flag is set: the progress indicator
        // appears first, then the bank passed in, or failing that the account, is loaded.
        hanldleInitialBankLoad(args, appActivity);
    }

    private void hanldleInitialBankLoad(Bundle args, AppActivity activity) {
        // On initial load, there will be a bank object to pass
        ApiBanksResponse.Bank apiBankResponse = (ApiBanksResponse.Bank)args
                .getSerializable(KEY_API_INTIAL_BANK_RESPONSE);
        // If a bank entry was passed, the toolbar is styled at once and the bank's first form is
        // loaded. If not, the flow resumes wherever the server says the user is, through
        // getAccount.
        if (apiBankResponse != null) {
            processInitialApiBankResponse(apiBankResponse, activity);
        } else { // If no apiBankResponse, assume that we need to see where the user is connecting
            fetchAccountsAndProcessResponse(activity);
        }
    }

    private void fetchAccountsAndProcessResponse(AppActivity activity) {
        Server.getApi().getAccount(new Callback<ApiBankResponse>() {
            @Override
            public void success(ApiBankResponse apiBankResponse, Response response) {
                // This reply carries the bank's colors and logo, so processBankResponse is asked
                // to apply them.
                processBankResponse(apiBankResponse, true);
            }

            @Override
            public void failure(RetrofitError error) {
                activity.hideProgress();
                new Alerts(Alerts.Type.ERROR)
                    .withMessage(Server.getMessage(error))
                    .show(activity);
                DigitAnalytics.getInstance().logNonFatal("Failure getAccount response");
            }
        });
    }

    private void processInitialApiBankResponse(ApiBanksResponse.Bank apiInitialBankResponse,
            AppActivity activity) {
        // Styling from the list entry happens before the network call, so the toolbar already
        // shows the bank's colors and logo while the first form loads.
        setBankStyle(apiInitialBankResponse);

        // Starting at -1 means the first INCOMPLETE reply reads -1, keeps the security message,
        // and increments the counter to 0. The value 0 still passes the mQuestionNumber <= 0 test
        // in shouldAllowBackNavigation, so back remains possible from that first form.
        mQuestionNumber = -1; // We only used an id to load next steps, so the first page is page 0
        Server.getApi().banks(apiInitialBankResponse.id, new Callback<ApiBankResponse>() {
            @Override
            public void success(ApiBankResponse longApiBankResponse, Response response) {
                activity.hideProgress();
                // Passing false is enough here because setBankStyle already ran from the list
                // entry before the request.
                processBankResponse(longApiBankResponse, false);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Unable to get bank: " + apiInitialBankResponse, error);
                activity.hideProgress();
                new Alerts(Alerts.Type.ERROR)
                    .withMessage(Server.getMessage(error))
                    .show(activity);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideSecuringConnectionAnimation();
        // Removing every pending callback cancels a scheduled POLLING status request, so it cannot
        // fire after the view is gone. The earlier call has already removed the overlay and
        // restored the status bar color.
        mHandler.removeCallbacksAndMessages(null);
    }

//////// UI Component bindings

    TextView continueButton;
    /**
     * These fields have package access so the generated ViewBinder can assign them. bankInfoFields
     * is the container that addItems empties and refills for each step.
     */
    LinearLayout bankInfoFields;
    View securityMessage;

///////// Button clicker

    void continueButtonClicked() {
        // Only an account-selection form, meaning addField saw an accountNumber field, asks for
        // confirmation. The message shows that field's value, and submitFields is passed as the
        // dialog's onDismiss action.
        if (mAccountNumberField == null) {
            submitFields();
            return;
        }
        // On the account selection screen, ensure user wants to connect to this account
        String message = String.format(
                getString(R.string.bank_sign_in_confirmation_message_format),
                mAccountNumberField.getFieldValue());
        new Alerts(Alerts.Type.YORN)
                .withTitle(R.string.bank_sign_in_confirmation_title)
                .withMessage(message)
                .onDismiss(this::submitFields)
                .show(getLifecycleActivity());
    }

/////// Styling

    private void setBankStyle(ApiBankResponse apiBankResponse) {
        setBankStyle(
                apiBankResponse.name,
                apiBankResponse.logo,
                apiBankResponse.primaryColor,
                apiBankResponse.secondaryColor);
    }

    private void setBankStyle(ApiBanksResponse.Bank apiInitialBankResponse) {
        setBankStyle(
                apiInitialBankResponse.name,
                apiInitialBankResponse.logo,
                apiInitialBankResponse.primaryColor,
                apiInitialBankResponse.secondaryColor);
    }

    /**
     * Both reply types carry the same four styling values and forward them here, so toolbar and
     * status bar styling stay identical whichever reply supplies them.
     */
    private void setBankStyle(String name,
            Logo logo,
            String primaryColorHexString,
            String secondaryColorHexString) {
        final AppActivity appActivity = AppActivity.getAppActivity(getLifecycleActivity());

        final int[] colors = getPrimaryAndSecondaryColors(
                primaryColorHexString,
                secondaryColorHexString,
                appActivity);
        // colors[0] becomes the toolbar background. colors[1] is kept in mStatusBarColor so
        // hideSecuringConnectionAnimation can restore it after the overlay turns the status bar
        // black.
        final int primaryColor = colors[0];
        mStatusBarColor = colors[1];

        appActivity.setStatusBarColor(mStatusBarColor);

        // Reconfigure the toolbar with a bank logo or text
        setupToolbarIfNeeded(primaryColor, appActivity);
        // Glide loads the medium logo into the centre of the toolbar, fitted to the center. When
        // there is no medium logo, the bank name is shown as a centred title instead.
        if (logo != null && logo.medium != null) {
            final DrawableRequestBuilder<String> logoRequestBuilder = Glide.with(appActivity)
                    .load(logo.medium)
                    .fitCenter();
            mToolbarConfigurator.withCenterImage(logoRequestBuilder);
        } else {
            mToolbarConfigurator.withCenteredTitle(name);
        }
        applyToolbarConfigurator(getLifecycleActivity());
    }

//////// Fields

    private void submitFields() {
        // Nothing can be submitted until a form reply has been stored by
        // addBankItemsAndStyleIfNeeded.
        if (mApiLongBankResponse == null) {
            return;
        }
        final AppActivity appActivity = AppActivity.getAppActivity(getLifecycleActivity());
        Keyboards.hideKeyboard(appActivity);

        // The action tells sendBankFormRequest how to send the body. Without an action the
        // submission is dropped and only a warning is logged.
        final ApiBankResponse.Action action = mApiLongBankResponse.button.action;
        if (action == null) {
            Log.w(TAG, "Unsupported action specified: " + mApiLongBankResponse);
            return;
        }

        // The request type depends on the submitted keys. An accountNumber or activateAccountId
        // key gives an unembedded body; otherwise a login key gives a credentials request;
        // anything else is an MFA request. For example {login, password} is sent as credentials,
        // {accountNumber} as unembedded, and {code} as MFA.
        final Map<String, String> formParamsFromFields = getFormParamsFromFields();
        final String url = mApiLongBankResponse.button.url;
        final ApiBankFormRequest request;
        if (!formParamsShouldBeEmbedded(formParamsFromFields)) { // User is just selecting an account
            request = new ApiBankUnembeddedBodyRequest(
                    mApiLongBankResponse.id,
                    formParamsFromFields);
        } else if (formParamsAreCredentialItems(formParamsFromFields)) {
            request = new ApiBankCredentialsRequest(
                    mApiLongBankResponse.id,
                    formParamsFromFields);
        } else {
            request = new ApiBankMfaRequest(mApiLongBankResponse.id, formParamsFromFields);
        }

        // The progress indicator appears only when sendBankFormRequest reports the request was
        // sent; on a false result an error alert is shown at once instead.
        final boolean submissionSentSuccessfully = GenericNetworkRequest.sendBankFormRequest(
                url,
                request,
                action,
                mButtonPressedCallback);


        if (submissionSentSuccessfully) {
            appActivity.showProgress();
        } else {
            Log.w(TAG, "Unable to send bank form request. Url=" + url + ", req=" + request +
                    ", action:" + action.name());
            new Alerts(Alerts.Type.ERROR)
                    .withMessage(R.string.bank_sign_in_submission_error)
                    .show(getLifecycleActivity());
        }
    }

    private Map<String, String> getFormParamsFromFields() {
        // Fields whose value is null are left out rather than sent empty. If two fields share a
        // name, the later one's value replaces the earlier one in the map.
        final Map<String, String> result = new HashMap<>();
        for (BankSignupField field : mFields) {
            final String fieldValue = field.getFieldValue();
            if (fieldValue == null) {
                continue;
            }
            final String fieldName = field.getFieldName();
            result.put(fieldName, fieldValue);
        }
        return result;
    }

    private boolean formParamsShouldBeEmbedded(Map<String, String> formParams) {
        // Forms other than account selection forms are sent embedded
        return !formParamsAreAccountItems(formParams);
    }

    /** 
     * Returns true if the set of fields used to submit the form matches the "Choose Account Form."
     */
    private boolean formParamsAreAccountItems(Map<String, String> formParams) {
        // If either account key is present, the form counts as account selection, regardless of
        // any other keys it contains.
        final Set<String> keys = formParams.keySet();

        final boolean containsAccountNumberKey = Sets.containsLowerCaseString(
                keys,
                ACCOUNT_NUMBER_FIELD_NAME);
        final boolean containsActivateAccountKey = Sets.containsLowerCaseString(
                keys,
                ACTIVATE_ACCOUNT_ID_FIELD_NAME);

        return containsAccountNumberKey || containsActivateAccountKey;
    }

    /** 
     * Returns true if the set of fields used to submit the form matches the
     * "Enter Bank Credentials Form."
     */
    private boolean formParamsAreCredentialItems(Map<String, String> formParams) {
        final Set<String> keys = formParams.keySet();
        return Sets.containsLowerCaseString(keys, LOGIN_FIELD_NAME);
    }

    private void addItems(ApiBankResponse apiBankResponse) {
        // The field list and the account-field marker are cleared first, because addField sets
        // mAccountNumberField again only when the new items include an accountNumber field.
        mFields.clear();

        // No accountNumber field seen yet, so it's not an account selection screen
        mAccountNumberField = null;

        // Consecutive RADIO items gather here and become one BankSignupRadioField when a non-radio
        // item or the end of the list is reached. For example RADIO, RADIO, TEXT, RADIO gives a
        // radio field of two, then the text field, then a radio field of one.
        List<ApiBankResponse.Item> radiosToAdd = new ArrayList<>();
        for (ApiBankResponse.Item item : apiBankResponse.items) {
            BankSignupField fieldToAdd;
            boolean clearRadios = true; // Group pending radios into one field at a non-radio item

            switch (item.type) {
                case PASSWORD:
                    fieldToAdd = new BankSignupPassword(getLifecycleActivity(), item);
                    break;
                case RADIO:
                    radiosToAdd.add(item);
                    clearRadios = false;
                    fieldToAdd = null;
                    break;
                case LABEL:
                    fieldToAdd = new BankSignupLabel(getLifecycleActivity(), item);
                    break;
                case TEXT:
                    fieldToAdd = new BankSignupText(getLifecycleActivity(), item);
                    break;
                default:
                    // An unhandled type adds nothing, but clearRadios stays true, so it still
                    // closes any pending radio group.
                    Log.w(TAG, "Unhandled item type: " + item.type.name());
                    fieldToAdd = null;
                    break;
            }

            // The pending group is added before the current field, so fields keep the order in
            // which the server listed them.
            if (clearRadios && radiosToAdd.size() > 0) {
                addField(new BankSignupRadioField(getLifecycleActivity(), radiosToAdd));
                radiosToAdd = new ArrayList<>();
            }

            if (fieldToAdd != null) {
                addField(fieldToAdd);
            }
        }

        // Radios at the very end of the list are never followed by a non-radio item, so they are
        // added here.
        if (radiosToAdd.size() > 0) {
            addField(new BankSignupRadioField(getLifecycleActivity(), radiosToAdd));
        }

        // Handle keyboard confirmation input
        if (mFields.size() > 0) {
            // Only the last field gets the done/enter handler, so pressing done on the keyboard
            // there works like tapping the continue button.
            mFields.get(mFields.size() - 1).setLastField((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    continueButtonClicked();
                    return true;
                }
                return false;
            });
        }

        // Set the bank style
        bankInfoFields.removeAllViews();
        // Only the primary color is used here, and only when the toolbar configurator has not been
        // created yet.
        final int primaryColor = getPrimaryAndSecondaryColors(
                apiBankResponse.primaryColor,
                apiBankResponse.secondaryColor,
                getLifecycleActivity())[0];
        setupToolbarIfNeeded(primaryColor, AppActivity.getAppActivity(getContext()));

        // Add the fields, special bank form handling to reformat root account selection screen
        for (BankSignupField field : mFields) {
            // Every field has already gone through addField, so if any field is an accountNumber
            // field, all label fields are kept off the screen, including labels that came before
            // it. Each such label's text replaces the toolbar logo as the centred title, so the
            // last label wins.
            if (mAccountNumberField == null || !(field instanceof BankSignupLabel)) {
                bankInfoFields.addView(field);
            } else { // Account selection screen: move bank name from label to toolbar
                mToolbarConfigurator.disableCenterImage();
                mToolbarConfigurator.withCenteredTitle(((BankSignupLabel)field).getLabelText());
            }
        }
        applyToolbarConfigurator(getLifecycleActivity());
        // Runs once after the rebuild so the continue button's color matches how complete the new
        // fields are.
        mOnFieldChangeListener.onFieldChanged();
    }

    private void addField(BankSignupField fieldToAdd) {
        if (ACCOUNT_NUMBER_FIELD_NAME.equals(fieldToAdd.getFieldName())) {
            mAccountNumberField = fieldToAdd;
        }

        // Each field reports edits through the shared listener, which recolors the continue button
        // from the state of all of mFields.
        fieldToAdd.setOnChangeListener(mOnFieldChangeListener);
        mFields.add(fieldToAdd);
    }

    /**
     * Creates the toolbar configurator with the bank's primary color if not done yet,
     * then applies it.
     */
    private void setupToolbarIfNeeded(int primaryColor, AppActivity activity) {
        // The configurator is built only once. Later calls with a different primaryColor keep the
        // first background color and just apply it again.
        if (mToolbarConfigurator == null) {
            mToolbarConfigurator = new AppActivity.Toolbar.Configurator(AppActivity.getAppActivity(
                    getContext()))
                    .withBackgroundColor(primaryColor)
                    .withTitleColor(Color.WHITE)
                    .withTallToolbar()
                    .withToolbarTitleFontHeight(18);
        }

        applyToolbarConfigurator(activity);
    }

    /**
     * Applies current changes to the Toolbar configuration and shows the left back button if
     * back navigation is allowed, otherwise hides it.
     */
    private void applyToolbarConfigurator(Activity activity) {
        String contentDescription = getContext()
                .getString(R.string.back_arrow_content_description);
        // When back is allowed, a white back arrow that calls activity.onBackPressed is installed.
        // Otherwise the left button is hidden, because the repeated check returns false in that
        // branch.
        if (shouldAllowBackNavigation()) {
            mToolbarConfigurator.withLeft(
                    R.drawable.back_arrow_white,
                    v -> activity.onBackPressed(),
                    contentDescription);
        } else {
            mToolbarConfigurator.changeLeftButtonVisibility(shouldAllowBackNavigation());
        }
        mToolbarConfigurator.apply();
    }

//////// Bank response handling, state machine

    @SuppressWarnings("ConstantConditions")
    private void processBankResponse(ApiBankResponse apiBankResponse, boolean setStyleAfterResponse) {
        final AppActivity appActivity = AppActivity.getAppActivity(getLifecycleActivity());

        // With no activity the fragment is no longer attached, so the reply is ignored.
        if (appActivity == null) {
            Log.w(TAG, "Null activity in processBankResponse, doing nothing");
            return;
        }

        // An error inside the reply is checked before the status. The network-error text is used
        // when the reply carries no message of its own.
        if (apiBankResponse.hasChunkedError()) {
            appActivity.hideProgress();
            String error = apiBankResponse.getError();
            if (error == null) {
                error = getLifecycleActivity().getString(R.string.error_network);
            }
            new Alerts(Alerts.Type.ERROR).withMessage(error).show(appActivity);
            return;
        }

        if (apiBankResponse.status == null) {
            appActivity.hideProgress();
            Log.w(TAG, "null status from API bank Response");
            hideSecuringConnectionAnimation();
            new Alerts(Alerts.Type.ERROR).withMessage(R.string.unknown_error).show(appActivity);
            return;
        }

        switch (apiBankResponse.status) {
            case COMPLETE: // Success!
                appActivity.hideProgress();

                // See if we should skip the loading animation
                Boolean skipLoadingAnimation = false;
                // The overlay plays on completion only when the current form is final (it has no
                // account number field) and the caller did not ask to skip it. onComplete then
                // runs from the overlay's finish callback, before the overlay is hidden.
                if (getArguments() != null) {
                    skipLoadingAnimation = getArguments().getBoolean(KEY_SKIP_LOADING_ANIMATION);
                }
                if (isFinalBankForm() && !skipLoadingAnimation) {
                    showSecuringConnectionAnimation();
                    endSecuringConnectionAnimation(() -> onComplete(apiBankResponse));
                } else {
                    onComplete(apiBankResponse);
                }
                break;

            case INCOMPLETE: // Need more info
                // mQuestionNumber is read here before the increment below, so a reply that finds
                // it at 0 or less keeps the security message visible.
                if (mQuestionNumber > 0) {
                    // Hide the security message after the first question
                    securityMessage.setVisibility(View.GONE);
                }

                // If we're already playing animation, we need to jump out to show parsed items
                if (mIsSecuringConnectionAnimationPlaying) {
                    // While the overlay is showing, for example after POLLING, the items are added
                    // only when the view finishes its loading sequence, and the overlay is hidden
                    // right after.
                    endSecuringConnectionAnimation(() ->
                            addBankItemsAndStyleIfNeeded(apiBankResponse, setStyleAfterResponse));
                } else {
                    addBankItemsAndStyleIfNeeded(apiBankResponse, setStyleAfterResponse);
                    appActivity.hideProgress();
                }

                // Goes up by one on every INCOMPLETE reply. Once it is above 0,
                // shouldAllowBackNavigation no longer allows going back.
                ++mQuestionNumber;
                break;

            case POLLING: // Wait, then request the status again
                DigitAnalytics.getInstance()
                        .track(appActivity, "Viewed Waiting For Account To Connect");

                // Skipping a detached fragment means no further status request is scheduled from
                // this reply.
                if (!isAdded()) {
                    Log.d(TAG, "Received polling status, but activity is not added, " +
                            "so doing nothing");
                    return;
                }
                // The overlay stays up through consecutive POLLING replies; only the first one
                // replaces the progress indicator with the overlay.
                if (!mIsSecuringConnectionAnimationPlaying) {
                    appActivity.hideProgress();
                    showSecuringConnectionAnimation();
                }
                Log.d(TAG, "Received polling status, waiting to request status again");
                // Each POLLING reply schedules one status request POLL_INTERVAL_MS (16 seconds)
                // later. Its reply comes back into this method, so polling continues until the
                // status changes or onDestroyView clears the handler.
                mHandler.postDelayed(
                        () -> {
                            Log.i(TAG, "Sending status request");
                            sendStatusRequest(setStyleAfterResponse);
                        },
                        POLL_INTERVAL_MS);
                break;

            default:
                Log.w(TAG, "Unhandled status from API bank response: " + apiBankResponse.status);
                new Alerts(Alerts.Type.ERROR).withMessage(R.string.unknown_error).show(appActivity);
                break;
        }
    }

    private void addBankItemsAndStyleIfNeeded(ApiBankResponse apiBankResponse,
            boolean setStyleAfterResponse) {
        // The button text and the button's url and action, read later by submitFields through
        // mApiLongBankResponse, all come from the same reply.
        continueButton.setText(apiBankResponse.button.text);
        addItems(apiBankResponse);
        mApiLongBankResponse = apiBankResponse;

        if (setStyleAfterResponse) {
            setBankStyle(apiBankResponse);
        }
        // Applied again after mApiLongBankResponse is updated, because shouldAllowBackNavigation
        // reads its isMfaForm, and addItems applied the toolbar while the previous reply was still
        // stored.
        applyToolbarConfigurator(getLifecycleActivity());
    }

    private boolean isFinalBankForm() {
        // Final means the form shown last has no account number field; an account-selection form
        // is not final.
        return mAccountNumberField == null;
    }

    private void onComplete(ApiBankResponse apiBankResponse) {
        // The reply's user is stored before routeUserBasedOnSignupState decides which screen comes
        // next.
        apiBankResponse.user.put();
        DigitAnalytics.getInstance().track(getLifecycleActivity(), "Viewed Signup Completed");
        Utils.routeUserBasedOnSignupState((AppActivity)getLifecycleActivity());
    }

///////////////// Status request

    private final Handler mHandler = new Handler();

    private void sendStatusRequest(boolean setStyleAfterResponse) {
        // Asks the server for the current account status. On success the flag is passed on, so a
        // polling loop keeps the restyle setting it started with.
        Server.getApi().accountStatus(new Callback<ApiBankResponse>() {
            @Override
            public void success(ApiBankResponse apiBankResponse, Response response) {
                processBankResponse(apiBankResponse, setStyleAfterResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e(TAG, "Unable to get status", error);

                // Ensure fragment still exists, can sometimes be detached
                if (!isAdded()) {
                    return;
                }

                AppActivity appActivity = AppActivity.getAppActivity(getLifecycleActivity());
                appActivity.hideProgress();
                hideSecuringConnectionAnimation();

                Alerts alerts = new Alerts(Alerts.Type.ERROR)
                    .withMessage(getErrorMessage(error));

                // A 400 error whose body asks for RESTART makes dismissing the alert rebuild this
                // fragment. Other errors only show the message.
                ApiBankErrorResponse apiErrorResult = (ApiBankErrorResponse)
                        error.getBodyAs(ApiBankErrorResponse.class);
                if (apiErrorResult != null &&
                        apiErrorResult.code == 400 &&
                        apiErrorResult.action == ApiBankErrorResponse.Action.RESTART) {
                    alerts.onDismiss(() -> {
                        // Reset the fragment so the user can try to connect to a bank again
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // Detaching and reattaching in one transaction destroys and recreates the
                        // view, so onActivityCreated runs the start logic again from the same
                        // arguments.
                        ft.detach(BankFormFlowFragment.this);
                        ft.attach(BankFormFlowFragment.this);
                        ft.commit();
                    });
                }
                alerts.show(appActivity);
            }
        });
    }

    private String getErrorMessage(RetrofitError error) {
        // Uses the error's message, with the network-error text as the fallback and MFA_ERROR_KEY
        // as the key passed along.
        return Server.getMessage(error, R.string.error_network, MFA_ERROR_KEY);
    }

    ///////////////// Securing Connection Animation

    private void showSecuringConnectionAnimation() {
        // Stops a second POLLING reply, or a COMPLETE reply after polling, from stacking a second
        // overlay.
        if (mIsSecuringConnectionAnimationPlaying) {
            // Animation is already running. Do nothing
            return;
        }

        mIsSecuringConnectionAnimationPlaying = true;

        // Get app activity
        AppActivity appActivity = AppActivity.getAppActivity(getLifecycleActivity());
        if (appActivity != null) {
            // A new view is created on each show. The status bar turns black behind it and is
            // restored from mStatusBarColor when the overlay is hidden.
            mSecuringConnectionView = new SecuringConnectionView(appActivity);
            appActivity.showFullscreenOverlay(mSecuringConnectionView);
            appActivity.setStatusBarColor(ContextCompat.getColor(appActivity, R.color.black));
        }
    }

    private void hideSecuringConnectionAnimation() {
        AppActivity appActivity = AppActivity.getAppActivity(getLifecycleActivity());

        if (appActivity != null) {
            appActivity.setStatusBarColor(mStatusBarColor);
            appActivity.hideFullscreenOverlay();
        }

        // Hiding works even when no overlay is showing: it still restores the bank status bar
        // color and clears the flag that shouldAllowBackNavigation and processBankResponse check.
        mIsSecuringConnectionAnimationPlaying = false;
    }

    private void endSecuringConnectionAnimation() {
        endSecuringConnectionAnimation(null);
    }

    private void endSecuringConnectionAnimation(OnSecuringConnectionAnimationListener listener) {
        // The listener runs only through the view's finish callback, so nothing happens when no
        // overlay view has been created. When it does run, the listener goes before
        // hideSecuringConnectionAnimation.
        if (mSecuringConnectionView != null) {
            mSecuringConnectionView.onFinishedLoading(() -> {
                if (listener != null) {
                    listener.onAnimationDone();
                }
                hideSecuringConnectionAnimation();
            });
        }
    }

///////////////// Color utilities

    private int[] getPrimaryAndSecondaryColors(String primaryColorHexString,
            String secondaryColorHexString,
            Activity activity) {
        int primaryColor;
        int secondaryColor;

        // Both colors must be present and must parse. If either is null, or Color.parseColor
        // throws on either, both fall back to the defaults together. For example, primary
        // "#1A2B3C" with a null secondary gives both default colors.
        if (primaryColorHexString != null &&
                secondaryColorHexString != null) {
            try {
                primaryColor = Color.parseColor(primaryColorHexString);
                secondaryColor = Color.parseColor(secondaryColorHexString);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Unable to parse color: " + primaryColorHexString + ", " +
                        secondaryColorHexString, e);

                primaryColor = ContextCompat.getColor(activity, R.color.bankSelectionDefaultPrimaryColor);
                secondaryColor = ContextCompat.getColor(activity, R.color.bankSelectionDefaultSecondaryColor);
            }
        } else {
            primaryColor = ContextCompat.getColor(activity, R.color.bankSelectionDefaultPrimaryColor);
            secondaryColor = ContextCompat.getColor(activity, R.color.bankSelectionDefaultSecondaryColor);
        }

        // Array ordering is dictated by order of use in setBankStyle, which is
        // primary and then secondary
        return new int[]{primaryColor, secondaryColor};
    }

///////////////// Back navigation

    /**
     * Returns true if the current form is an account selection form.
     */
    private boolean isCurrentFormVerificationForm() {
        // True whenever the current fields include an accountNumber field, which is the
        // account-selection step.
        return mAccountNumberField != null;
    }

    /**
     * Returns true if the current form contains an activate account id field.
     */
    private boolean isCurrentFormActivateAccountForm() {
        // Rebuilds the parameters from the current field values, so an activateAccountId field
        // whose value is null does not count here.
        final Map<String, String> formParamsFromFields = getFormParamsFromFields();
        final Set<String> fieldKeys = formParamsFromFields.keySet();

        return Sets.containsLowerCaseString(fieldKeys, ACTIVATE_ACCOUNT_ID_FIELD_NAME);
    }

    private boolean shouldAllowBackNavigation() {
        final boolean isMfaForm = mApiLongBankResponse != null && mApiLongBankResponse.isMfaForm();
        // Back is allowed only while every condition holds. For example mQuestionNumber at 0, no
        // account or activate field, no overlay and a non-MFA form gives true; a value of 1 after
        // a second INCOMPLETE reply gives false.
        return mQuestionNumber <= 0 &&
                !isCurrentFormVerificationForm() &&
                !isCurrentFormActivateAccountForm() &&
                !mIsSecuringConnectionAnimationPlaying &&
                !isMfaForm;
    }

    @Override
    public boolean onBackPressed() {
        // When going back is not allowed, the whole task moves to the background instead of
        // leaving the flow, and the method returns true. It returns false when back navigation is
        // allowed.
        if (!shouldAllowBackNavigation()) {
            getLifecycleActivity().moveTaskToBack(true);
            return true;
        }
        return false;
    }
}
