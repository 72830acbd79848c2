/*
 * Wraps CachedApi so that a forced refresh can be requested ahead of time and is applied to
 * exactly one later request. bust records a flag for each endpoint, and profile consumes that
 * flag, sending no-cache once before returning to default caching.
 */
package digit.android.app.api;

import digit.android.app.api.profile.ApiProfileResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;

public class CachedApiClient {
    private static final CachedApiClient INSTANCE = new CachedApiClient();
    private static final Map<CachedEndpoint,Boolean> forceRefreshMap = new HashMap<>();
    private static final CachedApi api = Server.getCachedApi();

    private CachedApiClient() {}

    public static CachedApiClient getInstance() {
        return INSTANCE;
    }

    public void bust(CachedEndpoint endpoint) {
        forceRefreshMap.put(endpoint, true);
    }

    public void profile(Callback<ApiProfileResponse> cb, boolean bust) {
        if (bust) {
            bust(CachedEndpoint.PROFILE);
        }
        boolean refresh = getRefresh(CachedEndpoint.PROFILE);
        api.profile(refresh ? "no-cache" : null, cb);
    }

    /**
     * Reads and clears the flag in one step: after bust, the first call returns true and stores
     * false, so the second returns false, and an endpoint never busted returns false.
     */
    private boolean getRefresh(CachedEndpoint endpoint) {
        boolean refresh = false;
        if (forceRefreshMap.containsKey(endpoint)) {
            refresh = forceRefreshMap.get(endpoint);
            if (refresh) {
                forceRefreshMap.put(endpoint, false);
            }
        }
        return refresh;
    }

    public static enum CachedEndpoint {
        PROFILE
    }
}
