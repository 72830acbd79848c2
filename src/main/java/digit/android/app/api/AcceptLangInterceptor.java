/*
 * Request interceptor that puts the language given at construction onto every request before
 * passing it down the chain.
 */
package digit.android.app.api;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sets the Accept-Language header on every request.
 */
public class AcceptLangInterceptor implements Interceptor {
    private final String language;

    public AcceptLangInterceptor(String language) {
        this.language = language;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Accept-Language the request already had rather than adding a
        // second one.
        return chain.proceed(chain.request().newBuilder().header("Accept-Language", language).build());
    }
}
