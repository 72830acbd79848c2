package digit.android.app.api;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sets the User-Agent header: the app's own agent, then the system's (when there is one).
 */
public class UserAgentInterceptor implements Interceptor {
    private final String userAgent;

    public UserAgentInterceptor(String userAgent, String userAgentPostfix) {
        this.userAgent = userAgentPostfix == null ? userAgent : userAgent + " " + userAgentPostfix;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
