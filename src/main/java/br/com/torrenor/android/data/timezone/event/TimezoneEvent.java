package br.com.torrenor.android.data.timezone.event;

import br.com.torrenor.android.data.timezone.type.Timezone;

/**
 * Groups the request and response events for a timezone lookup; a Response is expected for each
 * Request.
 */
public class TimezoneEvent {

    /**
     * Asks for the timezone of a location at a given timestamp.
     */
    public static class Request {
        private final String location;
        private final String timestamp;

        public Request(String location, String timestamp) {
            this.location = location;
            this.timestamp = timestamp;
        }

        public String getLocation() {
            return location;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }

    /**
     * Fired after the timezone operation is finished.
     */
    public static class Response {
        private final Throwable throwable;
        private final Timezone result;

        /**
         * Error response: result stays null, so check isError() before reading getResult().
         */
        public Response(Throwable throwable) {
            this.result = null;
            this.throwable = throwable;
        }

        public Response(Timezone result) {
            this.result = result;
            this.throwable = null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * True only for responses built with a throwable; a success built with a null Timezone
         * still reports no error.
         */
        public boolean isError() {
            return throwable != null;
        }

        public Timezone getResult() {
            return result;
        }
    }

}
