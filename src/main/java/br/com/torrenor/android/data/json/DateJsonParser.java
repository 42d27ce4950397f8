/*
 * Gson adapter that writes Date values as fixed-pattern UTC text and reads them back with the same
 * pattern, so a written date parses back to the same millisecond.
 */
package br.com.torrenor.android.data.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes and reads dates as ISO-8601 text in UTC with milliseconds, e.g.
 * "2015-06-01T18:30:00.000Z". SimpleDateFormat is not thread-safe, so each call makes its own.
 */
public class DateJsonParser implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * The quoted 'Z' is literal text, not a zone field, so input carrying an offset such as +03:00
     * fails to parse; the zone comes only from setTimeZone.
     */
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static DateFormat newFormat() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        // Without this the device's default zone would apply, and the literal Z would follow local
        // time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(newFormat().format(src));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Checked first because getAsString on a JSON null throws.
        if (json.isJsonNull()) {
            return null;
        }

        try {
            return newFormat().parse(json.getAsString());
        } catch (ParseException e) {
            // Wrapped so Gson reports a malformed date as a failure to parse the JSON.
            throw new JsonParseException(e);
        }
    }

}
