// Stand-in (server replacement) for Google's Places web service (autocomplete, details), Google's
// Time Zone web service and the backend's place search, all over the places of places.json: text
// search, distance search, and the time zone of the nearest place with its offsets at the given
// time from java.util.TimeZone.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class Places {

    /** Radius of the backend's search-near. */
    private static final double NEAR_KM = 10;

    private final List<JsonObject> places = new ArrayList<>();

    Places() {
        try (Reader reader = new InputStreamReader(Places.class.getResourceAsStream("/places.json"), StandardCharsets.UTF_8)) {
            for (JsonElement place : new JsonParser().parse(reader).getAsJsonArray()) {
                places.add(place.getAsJsonObject());
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("places.json", e);
        }
    }

    Object handle(Call c) {
        if (!c.method.equals("GET")) {
            throw new HttpError(405, c.method);
        }
        switch (c.route) {
            case "/maps/api/place/autocomplete/json":
                return autocomplete(c.param("input"));
            case "/maps/api/place/details/json":
                return details(c.param("reference"));
            case "/maps/api/timezone/json":
                return timezone(c.param("location"), c.param("timestamp"));
            case "/place/search-near":
                return placeList(near(c.number("latitude"), c.number("longitude"), null, NEAR_KM));
        }
        if (c.path.size() == 3 && c.path.get(0).equals("place") && c.path.get(1).equals("search")) {
            return placeList(near(c.number("latitude"), c.number("longitude"), c.path.get(2), Double.MAX_VALUE));
        }
        if (c.path.size() == 3 && c.path.get(0).equals("place") && c.path.get(1).equals("foursquare")) {
            JsonObject place = byId(c.path.get(2));
            if (place == null) {
                throw new HttpError(404, "no place " + c.path.get(2));
            }
            JsonObject data = new JsonObject();
            data.add("place", placeJson(place));
            return data;
        }
        throw new HttpError(404, c.route);
    }

    // Google's web services answer 200 with a status field.

    private JsonObject autocomplete(String input) {
        JsonObject result = new JsonObject();
        if (input == null || input.trim().isEmpty()) {
            result.addProperty("status", "INVALID_REQUEST");
            return result;
        }
        JsonArray predictions = new JsonArray();
        for (JsonObject place : places) {
            if (matches(place, input)) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", Call.str(place, "name") + ", " + address(place));
                // Both reference and place_id are the place's own id from places.json, so
                // details() finds exactly these ids, whereas Google issues its own place
                // identifiers.
                prediction.addProperty("reference", Call.str(place, "id"));
                prediction.addProperty("place_id", Call.str(place, "id"));
                predictions.add(prediction);
            }
        }
        result.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        result.add("predictions", predictions);
        return result;
    }

    private JsonObject details(String reference) {
        JsonObject result = new JsonObject();
        JsonObject place = reference == null ? null : byId(reference);
        if (place == null) {
            result.addProperty("status", reference == null ? "INVALID_REQUEST" : "NOT_FOUND");
            return result;
        }
        JsonObject location = new JsonObject();
        location.addProperty("lat", place.get("latitude").getAsDouble());
        location.addProperty("lng", place.get("longitude").getAsDouble());
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        // The result holds only name, formatted_address and geometry.location, fewer fields than
        // Google's Place Details response.
        JsonObject details = new JsonObject();
        details.addProperty("name", Call.str(place, "name"));
        details.addProperty("formatted_address", address(place));
        details.add("geometry", geometry);
        result.addProperty("status", "OK");
        result.add("result", details);
        return result;
    }

    /** location is "lat,lng"; timestamp is in seconds. Offsets are answered in seconds. */
    private JsonObject timezone(String location, String timestamp) {
        // No API key parameter is read here or in the other handlers, while Google's web services
        // deny requests that lack one.
        JsonObject result = new JsonObject();
        String[] latLng = location == null ? new String[0] : location.split(",");
        if (latLng.length != 2 || timestamp == null) {
            result.addProperty("status", "INVALID_REQUEST");
            return result;
        }
        // The zone is the one of the nearest place in places.json, however far away it is, unlike
        // Google's Time Zone service, which resolves the zone from the coordinates themselves.
        List<JsonObject> nearest = near(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()), null, Double.MAX_VALUE);
        TimeZone zone = TimeZone.getTimeZone(Call.str(nearest.get(0), "timeZone"));
        long millis = Long.parseLong(timestamp) * 1000;
        boolean daylight = zone.inDaylightTime(new java.util.Date(millis));
        int dstOffset = daylight ? zone.getDSTSavings() / 1000 : 0;
        result.addProperty("status", "OK");
        result.addProperty("timeZoneId", zone.getID());
        result.addProperty("timeZoneName", zone.getDisplayName(daylight, TimeZone.LONG, Locale.US));
        result.addProperty("rawOffset", zone.getOffset(millis) / 1000 - dstOffset);
        result.addProperty("dstOffset", dstOffset);
        return result;
    }

    /** Places matching the text (all when null) within maxKm, nearest first. */
    private List<JsonObject> near(final double latitude, final double longitude, String text, double maxKm) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject place : places) {
            if ((text == null || matches(place, text)) && km(place, latitude, longitude) <= maxKm) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> km(place, latitude, longitude)));
        return found;
    }

    private JsonObject byId(String id) {
        for (JsonObject place : places) {
            if (id.equals(Call.str(place, "id"))) {
                return place;
            }
        }
        return null;
    }

    /** Every word of the text appears in the name, street or city; case and accents don't count. */
    private static boolean matches(JsonObject place, String text) {
        String haystack = plain(Call.str(place, "name") + " " + address(place));
        for (String word : plain(text).split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    private static String address(JsonObject place) {
        return Call.str(place, "street") + ", " + Call.str(place, "city");
    }

    private static double km(JsonObject place, double latitude, double longitude) {
        return Backend.km(place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble(), latitude, longitude);
    }

    private static JsonObject placeList(List<JsonObject> found) {
        JsonArray list = new JsonArray();
        for (JsonObject place : found) {
            list.add(placeJson(place));
        }
        JsonObject result = new JsonObject();
        result.add("places", list);
        return result;
    }

    /** The backend's place shape: name, address (street ... coordinates) and price. */
    private static JsonObject placeJson(JsonObject place) {
        JsonObject address = new JsonObject();
        for (String key : new String[] {"street", "city", "state", "country", "postalCode", "latitude", "longitude"}) {
            address.add(key, place.get(key));
        }
        JsonObject json = new JsonObject();
        json.addProperty("name", Call.str(place, "name"));
        json.add("address", address);
        json.addProperty("price", Call.str(place, "price"));
        return json;
    }
}
