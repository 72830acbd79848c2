/*
 * Profile endpoint with a Cache-Control header supplied per call; Retrofit omits the header
 * entirely when the value is null.
 */
package digit.android.app.api;

import digit.android.app.api.profile.ApiProfileResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

public interface CachedApi {
    @GET("/v2/profile.json")
    void profile(@Header("Cache-Control") String cacheControl, Callback<ApiProfileResponse> cb);
}
