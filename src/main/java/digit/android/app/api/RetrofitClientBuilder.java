/*
 * Configures one OkHttpClient step by step and wraps it in Retrofit's OkClient. The setters and
 * enableTLS all change the same client and return the builder for chaining, so build must come
 * last. Each time build runs it appends the network interceptors, so a second call on the same
 * builder would add them again.
 */
package digit.android.app.api;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import digit.android.app.AppApplication;
import digit.android.app.api.common.ClientInfo;

import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

import retrofit.client.OkClient;

/**
 * This class configures an {@link OkHttpClient} for an {@link OkClient} to use TLS and configurable
 * connection timeouts.
 */
public class RetrofitClientBuilder {

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, the limit for the on-disk response cache.
     */
    public static final int CACHE_SIZE = 1024 * 1024 * 10;

    protected OkHttpClient okHttpClient = new OkHttpClient();

    public RetrofitClientBuilder() {
    }

    public RetrofitClientBuilder setConnectionTimeout(int millis) {
        okHttpClient.setConnectTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public RetrofitClientBuilder setReadTimeout(int millis) {
        okHttpClient.setReadTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public RetrofitClientBuilder setWriteTimeout(int millis) {
        okHttpClient.setWriteTimeout(millis, TimeUnit.MILLISECONDS);
        return this;
    }

    public RetrofitClientBuilder enableTLS() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, null, null); // uses the default keystore
        // The strict verifier requires the certificate name to match the host, and a wildcard
        // covers only one label: *.foo.com matches a.foo.com but not a.b.foo.com.
        okHttpClient.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        okHttpClient.setSslSocketFactory(context.getSocketFactory());
        return this;
    }

    public OkClient build(boolean usesCaching) {

        // setup interceptors
        HashMap<String, String> userAgentMap = new ClientInfo().clientInfoAsHashMap();
        // If ClientInfo has no appVersionNumber entry, the string concatenation yields DIGIT/null
        // instead of failing.
        String userAgent = "DIGIT/" + userAgentMap.get("appVersionNumber");
        String userAgentPostfix = userAgentMap.get("userAgent");
        okHttpClient.networkInterceptors().add(new UserAgentInterceptor(userAgent, userAgentPostfix));
        // Network interceptors run in the order they are added: user agent first, then
        // Accept-Language fixed to en-us, then error logging.
        okHttpClient.networkInterceptors().add(new AcceptLangInterceptor("en-us"));
        okHttpClient.networkInterceptors().add(new NetworkErrorLoggingInterceptor());

        // setup Cache resources
        if (usesCaching) {
            // Caching needs both the interceptor and a Cache; the apiResponses directory sits
            // under the app's cache dir.
            okHttpClient.networkInterceptors().add(new ResponseCacheInterceptor());
            File cacheDir = new File(AppApplication.getApplication().getCacheDir(), "apiResponses");
            Cache cache = new Cache(cacheDir, CACHE_SIZE);
            okHttpClient.setCache(cache);
        }

        return new OkClient(okHttpClient);
    }
}
