/*
 * Asks for watching an invite's creator to be switched on or off for a given invite id, and
 * reports back only success or a failure Throwable.
 */
package br.com.torrenor.android.data.api.event;

public class WatchInviteCreatorEvent {

    /**
     * The request <br>
     *
     */
    public static class Request {

        /**
         * Boxed, so it may be null; nothing here checks it.
         */
        private final Long inviteId;

        private final boolean watching;

        public Request(Long inviteId, boolean watching) {
            this.inviteId = inviteId;
            this.watching = watching;
        }

        public Long getInviteId() {
            return inviteId;
        }

        public boolean isWatching() {
            return watching;
        }
    }

    /**
     * The response <br>
     *
     */
    public static class Response {

        private final Throwable throwable;

        /**
         * Success form; isError returns false.
         */
        public Response() {
            this.throwable = null;
        }

        /**
         * Failure form; passing null gives a response that reads as success.
         */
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
