/*
 * Requests places near a location, optionally narrowed by a text query, and returns either a
 * PlaceListJson or the failure. Of the two Request constructors, the location-only one sets query
 * to null, so a null getQuery means no text search was asked for. Each Response constructor fills
 * one field and nulls the other.
 */
package br.com.torrenor.android.data.api.event;

import android.location.Location;

import br.com.torrenor.android.data.api.type.PlaceListJson;

public class PlaceEvent {

    public static class Request {

        private final String query;
        private final Location location;

        public Request(Location location) {
            this.query = null;
            this.location = location;
        }

        /**
         * Passing a null query here gives the same request as the location-only constructor.
         */
        public Request(String query, Location location) {
            this.query = query;
            this.location = location;
        }

        public String getQuery() {
            return query;
        }

        public Location getLocation() {
            return location;
        }
    }

    public static class Response {

        private final Throwable throwable;
        private final PlaceListJson response;

        public Response(Throwable throwable) {
            this.throwable = throwable;
            response = null;
        }

        public Response(PlaceListJson response) {
            this.response = response;
            this.throwable = null;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public PlaceListJson getResponse() {
            return response;
        }
    }
}
