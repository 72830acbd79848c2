package digit.android.app.api;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Makes successful GET responses cacheable for a while, whatever the server said, so the caching
 * client can serve them from disk. A request sent with "Cache-Control: no-cache" still goes to the
 * network, and its answer replaces the cached one.
 */
public class ResponseCacheInterceptor implements Interceptor {
    static final int MAX_AGE_SECONDS = 60 * 60;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (!"GET".equals(request.method()) || !response.isSuccessful()) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=" + MAX_AGE_SECONDS)
                .build();
    }
}
