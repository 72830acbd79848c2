/*
 * Hands out Retrofit interfaces for the main API host and turns failed calls into text for the
 * user. getApi and getCachedApi build a fresh adapter on each call through GenericNetworkRequest,
 * and the cached variant adds a disk response cache. The error helpers take a RetrofitError's raw
 * body bytes, parse them as JSON and look inside the errors object. getMessage picks one string
 * from that object and otherwise falls back to a resource string, while getErrorObject returns the
 * whole object or null.
 */
package digit.android.app.api;

import digit.android.app.AppApplication;
import digit.android.app.Constants;
import digit.android.app.R;
import digit.android.app.base.util.Jsons;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

public class Server implements Constants {
	
	//========================================================
	// Retrofit REST object builders
	//========================================================
	
	public static Api getApi(int timeoutMS) {
		RestAdapter.Builder restAdapter = GenericNetworkRequest.getHostAdapter("https://api.app.example/api", timeoutMS);
        return restAdapter.build().create(Api.class);
    }

	public static Api getApi() {
		return getApi(GenericNetworkRequest.DEFAULT_TIMEOUT_MS);
	}

    public static CachedApi getCachedApi() {
        RestAdapter.Builder restAdapter = GenericNetworkRequest.getCachingHostAdapter("https://api.app.example/api");
        return restAdapter.build().create(CachedApi.class);
    }


	public static String getMessage(RetrofitError error) {
		// Uses the generic network error string as the fallback and mfa as the optional key.
		return getMessage(error, R.string.error_network);
	}

	public static String getMessage(RetrofitError error, int defaultStringId) {
		return getMessage(error, defaultStringId, "mfa");
	}
	
	public static String getMessage(RetrofitError error, int defaultStringId, String optionalKey) {
		String message = null;
		try {
			if (error != null) {
				Response r = error.getResponse();
				if (r != null) {
					TypedInput ti = r.getBody();
					if (ti != null) {
						// The body is cast to a byte array, and the bytes are decoded with the
						// platform default charset.
						byte[] bytes = ((TypedByteArray)ti).getBytes();
						if (bytes != null) {
							JSONObject data = Jsons.deserializeFromJson(new String(bytes));
							if (data != null) {
								// getJSONObject throws when errors is absent or not an object; the
								// catch below then leaves message null, so the default string is
								// used.
								JSONObject err = data.getJSONObject("errors");
								if (err != null) {
									// Keys are tried in a fixed order, signinKey, then error, then
									// optionalKey, and the first one present wins.
									if (err.has("signinKey"))
										message = err.getString("signinKey");
									else if (err.has("error"))
										message = err.getString("error");
									else if (optionalKey != null && err.has(optionalKey)) {
										message = err.getString(optionalKey);
										// Tags are stripped only from the optional key's text: for
										// example, <b>Code</b> sent becomes Code sent.
										message = message.replaceAll("<[^>]+>", "");
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
		}
		
		// Nonspecific/unintelligible messages are overridden
		if (message == null || message.contains("email or password were incorrect")) {
			// The test is a substring match, so any longer message that contains this phrase is
			// also replaced; an empty string is kept as it is.
			message = AppApplication.context.getString(defaultStringId);
		}
		return message;
	}

    /**
     * Unlike getMessage, this catches every exception and returns null, so callers must handle
     * null for a missing body, a missing errors key or bad JSON.
     */
    public static JSONObject getErrorObject(RetrofitError error) {
        JSONObject jsonObj = null;
        try {
            if (error != null) {
                Response r = error.getResponse();
                if (r != null) {
                    TypedInput ti = r.getBody();
                    if (ti != null) {
                        byte[] bytes = ((TypedByteArray) ti).getBytes();
                        if (bytes != null) {
                            JSONObject data = Jsons.deserializeFromJson(new String(bytes));
                            if (data != null) {
                                jsonObj = data.getJSONObject("errors");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {}

        return jsonObj;
    }
}
