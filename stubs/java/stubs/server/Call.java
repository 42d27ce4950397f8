// Stand-in (server replacement) for the app's backend and Google's web services: one HTTP request
// as the replacement server reads it (method, decoded path, query, JSON body, bearer token), and
// the JSON and date helpers its handlers share.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Call {

    final String method;
    /** Decoded path segments, e.g. [user, 3, message]. */
    final List<String> path = new ArrayList<>();
    /** The path with numeric segments as "#", e.g. "/user/#/message". */
    final String route;
    final Map<String, String> query = new HashMap<>();
    /** The JSON body, or null when the request has none. */
    final JsonObject body;
    /** The bearer token of the Authorization header, or null. */
    final String token;

    Call(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        StringBuilder route = new StringBuilder();
        for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
            if (!segment.isEmpty()) {
                path.add(decode(segment.replace("+", "%2B")));
                route.append('/').append(segment.matches("\\d+") ? "#" : path.get(path.size() - 1));
            }
        }
        this.route = route.toString();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        String text = read(exchange.getRequestBody());
        body = text.trim().isEmpty() ? null : new JsonParser().parse(text).getAsJsonObject();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
    }

    long id(int segment) {
        return Long.parseLong(path.get(segment));
    }

    String param(String name) {
        return query.get(name);
    }

    double number(String name) {
        String value = query.get(name);
        if (value == null) {
            throw new HttpError(400, "missing " + name);
        }
        return Double.parseDouble(value);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // JSON helpers: absent and null members read as null.

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    // Dates travel as ISO-8601 text in UTC with milliseconds, e.g. "2015-06-01T18:30:00.000Z".

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String date(Date date) {
        return date == null ? null : format().format(date);
    }

    static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return format().parse(text);
        } catch (ParseException e) {
            throw new HttpError(400, "bad date " + text);
        }
    }
}
