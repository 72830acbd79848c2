/*
 * Gson adapter for java.util.Date. Serialization always writes the first pattern in UTC.
 * Deserialization tries the patterns in order, returns the first that parses, and throws
 * JsonParseException when none does.
 */
package digit.android.app.base.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes dates as ISO-8601 in UTC ("2016-05-01T12:00:00.000Z") and reads that form, with or
 * without milliseconds, and with a numeric zone offset.
 */
public class DateToIso8601TypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    private static final String[] FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd",
    };

    /**
     * Builds a fresh formatter on every call, because SimpleDateFormat keeps mutable state and is
     * not thread-safe.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(format(FORMATS[0]).format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        String text = json.getAsString();
        // For example, "2016-05-01T12:00:00+02:00" fails the millisecond pattern, matches the
        // second and becomes 10:00 UTC. A bare "2016-05-01" falls through to the date-only pattern
        // and is read as midnight UTC.
        for (String pattern : FORMATS) {
            try {
                return format(pattern).parse(text);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        throw new JsonParseException("Not an ISO-8601 date: " + text);
    }
}
