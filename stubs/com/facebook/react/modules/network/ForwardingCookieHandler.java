// Stand-in for React Native's ForwardingCookieHandler (the JS engine can't run here): stores the
// Set-Cookie headers it is given into the WebView cookie store, as React Native's network stack does.
package com.facebook.react.modules.network;

import android.webkit.CookieManager;

import com.facebook.react.bridge.ReactContext;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ForwardingCookieHandler extends CookieHandler {
    public ForwardingCookieHandler(ReactContext context) {
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
        String cookie = CookieManager.getInstance().getCookie(uri.toString());
        return cookie == null ? Collections.emptyMap() : Collections.singletonMap("Cookie", Collections.singletonList(cookie));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> headers) throws IOException {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (!"Set-cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String cookie : header.getValue()) {
                if (cookie != null) {
                    CookieManager.getInstance().setCookie(uri.toString(), cookie);
                }
            }
        }
        CookieManager.getInstance().flush();
    }
}
