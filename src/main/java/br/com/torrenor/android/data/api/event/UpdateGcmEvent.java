/*
 * Pairs an empty Request for the GCM update with a Response that has no payload. The Response is
 * an error only when it was built with a non-null Throwable.
 */
package br.com.torrenor.android.data.api.event;

public class UpdateGcmEvent {

    public static class Request {

    }

    public static class Response {

        private final Throwable throwable;

        public Response() {
            throwable = null;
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
