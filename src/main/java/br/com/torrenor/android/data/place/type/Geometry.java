package br.com.torrenor.android.data.place.type;

import com.google.gson.annotations.SerializedName;

/**
 * The "geometry" of a Places details result; only its location is kept.
 */
public class Geometry {

    private Location location;

    public Location getLocation() {
        return location;
    }

    /**
     * Coordinates as the Places web service sends them, under "lat" and "lng".
     */
    public static class Location {

        @SerializedName("lat")
        private double latitude;

        @SerializedName("lng")
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

}
