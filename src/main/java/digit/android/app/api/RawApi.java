/*
 * Retrofit interface for the bank calls. Every method sends its body to the root path of whatever
 * endpoint the adapter was built with and returns nothing, so the result arrives only through the
 * callback. The three bank-form methods differ only in HTTP verb.
 */
package digit.android.app.api;

import digit.android.app.api.banks.ApiBankAddRequest;
import digit.android.app.api.banks.ApiBankFormRequest;
import digit.android.app.api.banks.ApiBankResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;

public interface RawApi {

    @POST("/")
    public void postBankForm(@Body ApiBankFormRequest bankFormRequest, Callback<ApiBankResponse> callback);


    @PUT("/")
    public void putBankForm(@Body ApiBankFormRequest bankFormRequest, Callback<ApiBankResponse> callback);

    @PATCH("/")
    public void patchBankForm(@Body ApiBankFormRequest bankFormRequest, Callback<ApiBankResponse> callback);

    /**
     * Posts to the same root path as postBankForm; only the endpoint the caller chose tells them
     * apart.
     */
    @POST("/")
    public void addBank(@Body ApiBankAddRequest apiBankAddRequest, Callback<Response> callback);
}
