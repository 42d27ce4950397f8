/*
 * Wraps a device Location as a request and pairs it with a response whose only payload is an
 * optional failure, so a sender and a receiver can exchange a location update and its outcome as
 * plain value objects.
 */
package br.com.torrenor.android.data.api.event;

import android.location.Location;

public class UserLocationEvent {

    /**
     * The request <br>
     *
     */
    public static class Request {

        private final Location location;

        public Request(Location location) {
            this.location = location;
        }

        public Location getLocation() {
            return location;
        }
    }

    /**
     * The response <br>
     *
     */
    public static class Response {

        private final Throwable throwable;

        /**
         * Success form: throwable stays null, so isError returns false.
         */
        public Response() {
            this.throwable = null;
        }

        public Response(Throwable throwable) {
            this.throwable = throwable;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }
    }

}
