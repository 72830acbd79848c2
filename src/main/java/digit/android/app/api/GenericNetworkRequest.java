/*
 * Builds Retrofit REST adapters that share one setup: Gson with a Date adapter, an OkHttp client
 * with TLS and equal connect, read and write timeouts, and an interceptor that stamps each request
 * with a JSON Accept header, an authorization header, client-info query parameters and the stored
 * session cookie. Other classes get a builder back and choose their own interface. The bank
 * helpers here build a fresh adapter on each call and hand the work to RawApi with an asynchronous
 * callback. Every host passes through pointAtApiHost, so a system property can redirect the app's
 * own hosts.
 */
package digit.android.app.api;

import android.util.Log;

import com.google.gson.GsonBuilder;

import digit.android.app.Constants;
import digit.android.app.R;
import digit.android.app.api.banks.ApiBankAddRequest;
import digit.android.app.api.banks.ApiBankFormRequest;
import digit.android.app.api.banks.ApiBankResponse;
import digit.android.app.api.common.ClientInfo;
import digit.android.app.base.util.DateToIso8601TypeAdapter;
import digit.android.app.base.util.Prefs;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class GenericNetworkRequest implements Constants {
    private static final String TAG = GenericNetworkRequest.class.getCanonicalName();

    /**
     * Ten seconds, used alike for connecting, reading and writing.
     */
    public static final int DEFAULT_TIMEOUT_MS = 10000;

    public static RestAdapter.Builder getHostAdapter(String hostUrl, int timeoutMS) {
        return getHostAdapter(hostUrl, false, timeoutMS);
    }

    public static RestAdapter.Builder getCachingHostAdapter(String hostUrl) {
        return getHostAdapter(hostUrl, true, DEFAULT_TIMEOUT_MS);
    }

    private static RestAdapter.Builder getHostAdapter(String hostUrl, boolean usesCaching, int timeoutMS) {
        final GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapter(Date.class, new DateToIso8601TypeAdapter());

        OkClient okClient = null;
        try {
            // Each call builds a new client, so the caching and timeout choices belong to this
            // adapter alone; if enableTLS throws, none of the chain runs, the trace is printed and
            // okClient stays null.
            okClient = new RetrofitClientBuilder()
                    .enableTLS()
                    .setConnectionTimeout(timeoutMS)
                    .setReadTimeout(timeoutMS)
                    .setWriteTimeout(timeoutMS)
                    .build(usesCaching);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // BASIC keeps the authorization and cookie headers out of the log
        return new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setClient(okClient)
                .setConverter(new GsonConverter(gsonBuilder.create()))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The interceptor runs when each request is sent, not when the adapter is
                        // built, so the token and client info are read fresh every time.
                        request.addHeader("Accept", "application/json");
                        request.addHeader("authorization", Deobfuscator.getApiKey());
                        addClientInfoToRequest(request);
                        // The Cookie header is added only when a user token is stored in Prefs.
                        String cookieValue = Prefs.getString(R.string.USER_TOKEN);
                        if (cookieValue != null) {
                            request.addHeader("Cookie", cookieValue);
                        }
                    }
                })
                .setEndpoint(pointAtApiHost(hostUrl));
    }

    /**
     * The setting "digit.api.host" (a system property such as http://127.0.0.1:8089) points the
     * app's own hosts (app.example and api.app.example) at another server; unset, URLs stay as
     * written.
     */
    static String pointAtApiHost(String url) {
        String apiHost = System.getProperty("digit.api.host");
        return apiHost == null ? url : url.replaceFirst("^https://(api\\.)?app\\.example", apiHost);
    }

    private static RawApi getBankFormAdapter(String bankDomain) {
        RestAdapter.Builder restAdapter = getHostAdapter(bankDomain, DEFAULT_TIMEOUT_MS);
        return restAdapter.build().create(RawApi.class);
    }

    /**
     * Returns true when the action is POST, PUT or PATCH and the call was handed to Retrofit; any
     * other action is logged and returns false without sending anything.
     */
    public static boolean sendBankFormRequest(String bankDomain, ApiBankFormRequest bankFormRequest, ApiBankResponse.Action action, Callback<ApiBankResponse> callback) {
        RawApi api = getBankFormAdapter(bankDomain);

        switch (action) {
            case POST:
                api.postBankForm(bankFormRequest, callback);
                return true;
            case PUT:
                api.putBankForm(bankFormRequest, callback);
                return true;
            case PATCH:
                api.patchBankForm(bankFormRequest, callback);
                return true;
            default:
                Log.w(TAG, "Action type not handled: " + action.name());
                return false;

        }
    }

    private static void addClientInfoToRequest(RequestInterceptor.RequestFacade request) {
        // Each client info entry becomes one query parameter on every request; removing the entry
        // after adding it leaves this throwaway map empty.
        Map<String, String> clientInfo = new ClientInfo().clientInfoAsQueryParamsHashMap();

        Iterator<Map.Entry<String, String>> iter;
        for (iter = clientInfo.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry<String, String> kvpair = iter.next();
            request.addQueryParam(kvpair.getKey(), kvpair.getValue());
            iter.remove();
        }
    }

    /**
     * Sends a request to add a bank.
     */
    public static void addBank(ApiBankAddRequest apiBankAddRequest, Callback<Response> callback){
        // The bank body goes to the root of this URL, because RawApi.addBank posts to "/"; the raw
        // Response is passed back, so the caller reads the status and body itself.
        RestAdapter.Builder restAdapter = getHostAdapter("https://app.example/banks", DEFAULT_TIMEOUT_MS);

        RawApi rawApi = restAdapter.build().create(RawApi.class);
        rawApi.addBank(apiBankAddRequest, callback);
    }
}
