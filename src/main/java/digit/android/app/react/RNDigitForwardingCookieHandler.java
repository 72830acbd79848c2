/*
 * Places a single cookie value into React Native's network cookie store by posting it as a
 * Set-cookie response header for the fixed API host.
 */
package digit.android.app.react;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.network.ForwardingCookieHandler;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RNDigitForwardingCookieHandler {

    public static void sendCookieToReactLib(ReactContext context, String cookie) {
        ForwardingCookieHandler handler = new ForwardingCookieHandler(context);

        Map<String, List<String>> responseHeaders = new HashMap<>();
        // The whole token string becomes the header value, so it must already be in cookie syntax
        // for the store to accept it.
        responseHeaders.put("Set-cookie", Collections.singletonList(cookie));
        try {
            URI uri = new URI("https://api.company.example/");
            // URI and IO failures are only printed; the caller is never told the cookie was not
            // stored.
            handler.put(uri, responseHeaders);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
