/*
 * Declares the app's REST endpoints as a Retrofit interface. Each method's annotation gives the
 * HTTP verb and path; Path arguments fill the braces, Query arguments are appended to the URL and
 * a Body argument is serialized as the request body. Every method returns void and takes a
 * Callback last, so a call returns at once and the result or a RetrofitError arrives later through
 * that callback. Some names are overloaded, and one path can accept two request body types.
 */
package digit.android.app.api;

import digit.android.app.api.ConfirmPhoneNumber.ApiConfirmPhoneNumberRequest;
import digit.android.app.api.ConfirmPhoneNumber.ApiConfirmPhoneNumberResponse;
import digit.android.app.api.accounts.PlaidLinkAddAccountRequest;
import digit.android.app.api.addPhoneNumber.ApiAddPhoneNumberRequest;
import digit.android.app.api.addPhoneNumber.ApiAddPhoneNumberResponse;
import digit.android.app.api.appVersions.AppVersionUpgradeRequest;
import digit.android.app.api.appVersions.AppVersionUpgradeResponse;
import digit.android.app.api.banks.ApiBankResponse;
import digit.android.app.api.banks.ApiBanksResponse;
import digit.android.app.api.batchexperiments.BatchExperimentsResponse;
import digit.android.app.api.keyboard.ApiKeyboardResponse;
import digit.android.app.api.ledger.LedgerDetailResponse;
import digit.android.app.api.login.ApiLoginRequest;
import digit.android.app.api.login.ApiLoginResponse;
import digit.android.app.api.messages.ApiMessagesResponse;
import digit.android.app.api.messages.ApiPostMessageRequest;
import digit.android.app.api.messages.Message;
import digit.android.app.api.referral.ApiReferralResponse;
import digit.android.app.api.savings.ApiSavingsResponse;
import digit.android.app.api.session.ApiSessionResponse;
import digit.android.app.api.signup.ApiSignUpRequest;
import digit.android.app.api.signup.ApiSignUpResponse;
import digit.android.app.api.users.ApiUsersPutRequest;
import digit.android.app.api.users.ApiUsersPutResponse;
import digit.android.app.api.users.BalanceFrequencyRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface Api {
    /**
     * Both account endpoints answer with the same ApiBankResponse shape.
     */
    @GET("/v1/accounts/status.json")
    public void accountStatus(Callback<ApiBankResponse> cb);

    @GET("/v1/accounts.json")
    public void getAccount(Callback<ApiBankResponse> cb);

    /**
     * Shares the name banks with the featured listing below; the argument types, not the name,
     * select the endpoint, and this one returns a single bank.
     */
    @GET("/v1/banks/{id}.json")
    public void banks(@Path("id") String id, Callback<ApiBankResponse> cb);

    @GET("/v1/banks.json")
    public void banks(@Query("featured") boolean featured, Callback<ApiBanksResponse> cb);

    /**
     * maxId is added as a query parameter, while the overload below fetches the same path without
     * it.
     */
    @GET("/v1/ledger/{id}.json")
    void getLedgerDetail(@Path("id") String id, @Query("maxId") String maxId, Callback<LedgerDetailResponse> cb);

    @GET("/v1/ledger/{id}.json")
    void getLedgerDetail(@Path("id") String id, Callback<LedgerDetailResponse>cb);

    @GET("/v1/keyboard.json")
    public void keyboard(Callback<ApiKeyboardResponse> cb);

    /**
     * Login and getSession share the sessions path and are told apart by POST versus GET.
     */
    @POST("/v1/sessions.json")
    public void login(@Body ApiLoginRequest body, Callback<ApiLoginResponse> cb);

    /**
     * count is fixed at 30 in the path and maxId is appended after it; Retrofit leaves out a query
     * parameter whose value is null, so a null maxId requests only count=30.
     */
    @GET("/v1/messages.json?count=30")
    public void messages(@Query("maxId") String maxId, Callback<ApiMessagesResponse> cb);

    @POST("/v1/messages.json")
    public void postMessage(@Body ApiPostMessageRequest body, Callback<Message> cb);

    @GET("/v1/referral-info.json")
    public void referral(Callback<ApiReferralResponse> cb);

    /**
     * Same pattern as messages, but with the fixed count set to 20.
     */
    @GET("/v1/transfers/savings.json?count=20")
    public void savings(@Query("maxId") String maxId, Callback<ApiSavingsResponse> cb);

    /**
     * Sign-up creates the user with a POST to the collection, and later changes PUT to the user's
     * own path by id.
     */
    @POST("/v1/users.json")
    public void signUp(@Body ApiSignUpRequest requestBody, Callback<ApiSignUpResponse> cb);

    @GET("/v1/sessions.json")
    public void getSession(Callback<ApiSessionResponse> cb);

    /**
     * A GET on the logout path, answered with the same session response type as getSession.
     */
    @GET("/v1/sessions/logout.json")
    public void destroySession(Callback<ApiSessionResponse> cb);

    /**
     * Both updateUser overloads PUT to the same user path and differ only in body type, so the
     * argument's static type decides which JSON is sent.
     */
    @PUT("/v1/users/{id}.json")
    public void updateUser(@Path("id") String id, @Body ApiUsersPutRequest body, Callback<ApiUsersPutResponse> cb);

    @PUT("/v1/users/{id}.json")
    void updateUser(@Path("id") String id, @Body BalanceFrequencyRequest request, Callback<ApiUsersPutResponse> cb);

    @PUT("/v1/users/{id}/mobile-number.json")
    void addMobileNumber(@Path("id") String uuid, @Body ApiAddPhoneNumberRequest request, Callback<ApiAddPhoneNumberResponse> cb);

    @PUT("/v1/users/{id}/mobile-number-confirmation.json")
    void confirmMobileNumber(@Path("id") String uuid, @Body ApiConfirmPhoneNumberRequest request, Callback<ApiConfirmPhoneNumberResponse> cb);

    @POST("/v1/app-versions/upgrade.json")
    void appVersionUpgrade(@Body AppVersionUpgradeRequest request, Callback<AppVersionUpgradeResponse> cb);

    /**
     * Takes one or more experiment ids, already joined with commas, as a single path segment, plus
     * an anonymous id as a query parameter; Experiments stores each entry of the returned variants
     * map under its key.
     */
    @GET("/v2/batch-experiments/{experimentIds}/variant.json")
    void enrollInPreOptInExperiments(@Path("experimentIds") String experimentIds, @Query("anonymousId") String anonymousId, Callback<BatchExperimentsResponse> cb);

    @POST("/v1/accounts/link.json")
    void postAccountPlaidLink(@Body PlaidLinkAddAccountRequest request, Callback<ApiBankResponse> cb);
}
