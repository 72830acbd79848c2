/*
 * Runs Plaid Link inside a WebView and turns its results into a bank-account link on the app's
 * server. setupPlaidLinkView loads a URL built from an options map, and a custom WebViewClient
 * intercepts navigation. plaidlink-scheme URIs are parsed into a key/value map, tracked, then
 * either post the public token to the server ("connected") or pop the back stack ("exit"). http
 * and https links go to an outside viewer. The server's reply either finishes signup and routes
 * into the React app or sends the user on to the bank form flow.
 */
package digit.android.app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import digit.android.app.AppState;
import digit.android.app.BuildConfig;
import digit.android.app.DigitAnalytics;
import digit.android.app.R;
import digit.android.app.Utils;
import digit.android.app.api.Deobfuscator;
import digit.android.app.api.Server;
import digit.android.app.api.accounts.PlaidLinkAddAccountRequest;
import digit.android.app.api.banks.ApiBankResponse;
import digit.android.app.base.util.Alerts;
import digit.android.app.base.util.Views;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PlaidLinkFragment extends BaseFragment {
    /**
     * Compared with the host part of a plaidlink URI to decide which action the Link page
     * reported.
     */
    static String CONNECTED_PLAID_ACTION = "connected";
    static String EXIT_PLAID_ACTION = "exit";
    /**
     * Timeout of 30,000 ms handed to Server.getApi for the account-link request only.
     */
    static int POST_LINK_ACCOUNTS_TIMEOUT_MS = 30 * 1000;

    @Bind(R.id.plaid_webview) WebView plaidWebview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = Views.setAppDefaultTypeface(inflater.inflate(R.layout.fragment_plaid_link, container, false));
        ButterKnife.bind(this, root);
        setupPlaidLinkView();
        return root;
    }

    private void setupPlaidLinkView() {
        // Setup plaid view
        WebSettings settings = plaidWebview.getSettings();
        // JavaScript and DOM storage are turned on before the Link page is loaded.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        plaidWebview.loadUrl(getPlaidLinkInitOpts());
        plaidWebview.setWebViewClient(getPlaidWebViewClient());
    }

    /**
     * Builds the Link start URL from a flat option map. The version chooses product and extra
     * keys: with "v2" the product is "transactions" and selectAccount is left out. env follows
     * BuildConfig.PROD_ENV. baseUrl is the page address and is kept out of the query string by
     * generateLinkInitializationUrl.
     */
    private String getPlaidLinkInitOpts() {
        HashMap<String, String> plaidOptions = new HashMap<String, String>();

        String version = getPlaidVersion();
        String product = version.equals("v1") ? "connect" : "transactions";

        if (version.equals("v1")) {
            plaidOptions.put("selectAccount", "false");
        }
        plaidOptions.put("key", Deobfuscator.getPlaidLinkKey());
        plaidOptions.put("product", product);
        plaidOptions.put("apiVersion", version);
        if (BuildConfig.PROD_ENV) {
            plaidOptions.put("env", "production");
        } else {
            plaidOptions.put("env", "sandbox");
        }
        plaidOptions.put("clientName", "Savings App");
        plaidOptions.put("longtailAuth", "true");
        plaidOptions.put("baseUrl", "https://cdn.plaid.com/link/v2/stable/link.html");
        plaidOptions.put("linkCustomizationName", "checking");

        return generateLinkInitializationUrl(plaidOptions).toString();
    }

    private WebViewClient getPlaidWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String unparsedUrl) {
                Uri parsedUrl = Uri.parse(unparsedUrl);

                // Routes by scheme: plaidlink URIs are handled in-app, http and https are opened
                // outside, and any other scheme returns false so the WebView loads it itself.
                if (parsedUrl.getScheme().equals("plaidlink")) {
                    return handlePlaidLinkOverridenUrlLoading(parsedUrl);
                } else if (parsedUrl.getScheme().equals("https") || parsedUrl.getScheme().equals("http")) {
                    return handlePlaidWebviewHttpOverridenUrlLoading(unparsedUrl, view);
                } else {
                    return false;
                }
            }

        };
    }

    /**
     * The URI host is the action and its query parameters are the data. Every plaidlink URI is
     * tracked before dispatch. Any action other than "connected" or "exit" is only logged. Always
     * returns true, so the WebView never tries to load the custom-scheme URI.
     */
    private Boolean handlePlaidLinkOverridenUrlLoading(Uri parsedUri) {
        String linkAction = parsedUri.getHost();
        HashMap<String, String> linkData = parseLinkUriData(parsedUri);

        handleDefaultPlaidActionTracking(linkData);

        if (linkAction.equals(CONNECTED_PLAID_ACTION)) {
            AppActivity activity = AppActivity.getAppActivity(getLifecycleActivity());
            // The progress indicator is shown before the server request. The failure path hides it
            // again; the success path does not hide it here.
            activity.showProgress();
            handlePlaidLinkSuccessResponse(linkData);
        } else if (linkAction.equals(EXIT_PLAID_ACTION)) {
            goBackToConnectView();
        } else {
            Log.d("Link action detected: ", linkAction);
        }

        return true;
    }

    private void goBackToConnectView() {
        // Pops the top back-stack entry, which returns to whatever screen pushed this fragment.
        getLifecycleActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Sends the URL to whatever activity handles ACTION_VIEW and returns true so the WebView does
     * not navigate itself.
     */
    private Boolean handlePlaidWebviewHttpOverridenUrlLoading(String unparsedUrl, WebView webview) {
        Context context = webview.getContext();
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(unparsedUrl));
        context.startActivity(i);
        return true;
    }

    /**
     * Copies a fixed set of Link keys into analytics parameters, plus fixed type, OS and version
     * values. Keys absent from the URI go in as null values. The event name is appended to "Plaid
     * Link ", so event_name "OPEN" gives "Plaid Link OPEN".
     */
    private void handleDefaultPlaidActionTracking(HashMap<String, String> linkData) {
        String event_name = linkData.get("event_name");
        String view_name = linkData.get("view_name");
        String error_type = linkData.get("error_type");
        String error_code = linkData.get("error_code");
        String error_message = linkData.get("error_message");
        String exit_status = linkData.get("exit_status");
        String institution_id = linkData.get("institution_id");
        String institution_name = linkData.get("institution_name");
        String institution_search_query = linkData.get("institution_search_query");
        String link_session_id = linkData.get("link_session_id");
        String mfa_type = linkData.get("mfa_type");
        String request_id = linkData.get("request_id");
        String timestamp = linkData.get("timestamp");

        HashMap analyticsParams = new HashMap();
        analyticsParams.put("type", "plaidLink");
        analyticsParams.put("view_name", view_name);
        analyticsParams.put("error_type", error_type);
        analyticsParams.put("error_code", error_code);
        analyticsParams.put("error_message", error_message);
        analyticsParams.put("exit_status", exit_status);
        analyticsParams.put("institution_id", institution_id);
        analyticsParams.put("institution_name", institution_name);
        analyticsParams.put("institution_search_query", institution_search_query);
        analyticsParams.put("link_session_id", link_session_id);
        analyticsParams.put("mfa_type", mfa_type);
        analyticsParams.put("request_id", request_id);
        analyticsParams.put("timestamp", timestamp);
        analyticsParams.put("operating_system", "android");
        analyticsParams.put("plaidVersion", getPlaidVersion());

        String trackingEvent = "Plaid Link " + event_name;
        DigitAnalytics.getInstance().track(getLifecycleActivity(), trackingEvent, analyticsParams);
    }

    /**
     * Sends the public token, institution and version to the server. With "v1" the institution
     * comes from institution_type, otherwise from institution_id. The start time is taken before
     * the call so both callbacks can report elapsed time.
     */
    private void handlePlaidLinkSuccessResponse(HashMap<String, String> linkData) {
        String publicToken = linkData.get("public_token");
        String institutionId = getPlaidVersion().equals("v1") ? linkData.get("institution_type") : linkData.get("institution_id");
        String plaidVersion = getPlaidVersion();
        PlaidLinkAddAccountRequest request = new PlaidLinkAddAccountRequest(publicToken, institutionId, plaidVersion);
        final long postPlaidAccountsStartTime = System.currentTimeMillis();
        Server.getApi(POST_LINK_ACCOUNTS_TIMEOUT_MS).postAccountPlaidLink(request, new Callback<ApiBankResponse>() {
            @Override
            public void success(ApiBankResponse response, Response rawClientResponse) {
                endAndTrackPlaidRequestTime(postPlaidAccountsStartTime, "success");
                handlePostAccountLinkSuccessResponse(response);
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure: elapsed time is tracked, progress is hidden, the server's error
                // message is shown, and the user is returned to the previous screen.
                endAndTrackPlaidRequestTime(postPlaidAccountsStartTime, "failure");
                AppActivity activity = AppActivity.getAppActivity(getLifecycleActivity());
                activity.hideProgress();

                new Alerts(Alerts.Type.ERROR)
                        .withMessage(Server.getMessage(error))
                        .show(activity);

                goBackToConnectView();
            }
        });
    }

    /**
     * Status COMPLETE stores the returned user and hands off to the React app. Any other status
     * opens the bank form flow with its loading animation skipped.
     */
    private void handlePostAccountLinkSuccessResponse(ApiBankResponse response) {
        if (response.status == ApiBankResponse.Status.COMPLETE) {
            response.user.put();
            DigitAnalytics.getInstance().track(getLifecycleActivity(), "Viewed Signup Completed");
            Utils.routeToReactApp(getLifecycleActivity());
        } else {
            AppActivity activity = AppActivity.getAppActivity(getLifecycleActivity());
            final Bundle data = new Bundle();
            data.putBoolean("skip_loading_animation", true);
            AppState.set(activity, AppState.BANK_FORM_FLOW, data);
        }
    }

    /**
     * Reports wall-clock duration as a string, e.g. start 1000 and now 4250 give elapsedTime
     * "3250".
     */
    private void endAndTrackPlaidRequestTime(long startTime, String resultType) {
        long elapsedTime = System.currentTimeMillis() - startTime;
        HashMap properties = new HashMap();
        properties.put("elapsedTime", "" + elapsedTime);
        properties.put("resultType", resultType);
        DigitAnalytics.getInstance().track(getContext(), "Plaid Link Signup Request", properties);
    }

    /**
     * isWebview and isMobile are appended first, then every option except baseUrl. HashMap
     * iteration order is unspecified, so the order of the remaining parameters is not fixed.
     */
    public Uri generateLinkInitializationUrl(HashMap<String, String> plaidOptions) {
        Uri.Builder plaidUri = Uri.parse(plaidOptions.get("baseUrl")).buildUpon()
                .appendQueryParameter("isWebview", "true")
                .appendQueryParameter("isMobile", "true");

        for (String c : plaidOptions.keySet()) {
            if (!c.equals("baseUrl"))
                plaidUri.appendQueryParameter(c, plaidOptions.get(c));
        }

        return plaidUri.build();
    }

    /**
     * Maps each query parameter name to the value getQueryParameter returns, which is its first
     * occurrence, so repeated names keep only the first value.
     */
    public HashMap<String, String> parseLinkUriData(Uri uri) {
        HashMap<String, String> linkData = new HashMap<String, String>();

        for (String k : uri.getQueryParameterNames()) {
            linkData.put(k, uri.getQueryParameter(k));
        }
        return linkData;
    }

    /**
     * Single source of the version for the start options, analytics and the server request, so all
     * three agree.
     */
    private String getPlaidVersion() {
        return "v2";
    }
}
