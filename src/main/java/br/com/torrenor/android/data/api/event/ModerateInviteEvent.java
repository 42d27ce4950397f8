/*
 * Asks to allow or not allow one invite and reports the outcome with no payload. The allow flag
 * carries the decision. The boxed inviteId is not checked for null here. The Response is an error
 * only when it was built with a non-null Throwable.
 */
package br.com.torrenor.android.data.api.event;

public class ModerateInviteEvent {

    public static class Request {

        private final Long inviteId;
        private final boolean allow;

        public Request(Long inviteId, boolean allow) {
            this.inviteId = inviteId;
            this.allow = allow;
        }

        public boolean isAllow() {
            return allow;
        }

        public Long getInviteId() {
            return inviteId;
        }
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
