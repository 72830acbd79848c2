/*
 * Offers two JSON routes: org.json for untyped objects, and one shared Gson with the ISO-8601 date
 * adapter for typed ones.
 */
package digit.android.app.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * JSON helpers for stored objects; dates use the same ISO-8601 form as the API.
 */
public class Jsons {
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateToIso8601TypeAdapter()).create();

    public static JSONObject deserializeFromJson(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * Returns Object, so callers cast to the class they passed in; Gson returns null for a null
     * string.
     */
    public static Object deserializeFromJson(String json, Class<?> type) {
        return GSON.fromJson(json, type);
    }

    public static String serializeToJson(Object object) {
        return GSON.toJson(object);
    }
}
