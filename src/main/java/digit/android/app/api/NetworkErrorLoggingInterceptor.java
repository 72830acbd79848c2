package digit.android.app.api;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Logs each call that fails, by an error status or by an I/O error, and passes the outcome on.
 */
public class NetworkErrorLoggingInterceptor implements Interceptor {
    private static final String TAG = NetworkErrorLoggingInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        try {
            Response response = chain.proceed(request);
            if (!response.isSuccessful()) {
                Log.w(TAG, request.method() + " " + request.urlString() + " failed: " + response.code());
            }
            return response;
        } catch (IOException e) {
            Log.w(TAG, request.method() + " " + request.urlString() + " failed: " + e);
            throw e;
        }
    }
}
