/*
 * Requests deletion of the message history with one user id and returns a result with no payload.
 * The Response holds only an optional Throwable: the no-argument form means success, and isError
 * is true only when a Throwable was stored.
 */
package br.com.torrenor.android.data.api.event;

public class DeleteMessageHistoryEvent {

    public static class Request {

        private final long userId;

        public Request(long userId) {
            this.userId = userId;
        }

        public long getUserId() {
            return userId;
        }
    }

    public static class Response {

        private final Throwable throwable;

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
