/*
 * Carries a request to cancel a given invite and a response that reports only success or failure.
 * Success uses the no-argument constructor; failure stores the Throwable, which isError checks for
 * null.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.InviteJson;

public class CancelInviteEvent {

    public static class Request {

        private final InviteJson invite;

        public Request(InviteJson invite) {
            this.invite = invite;
        }

        public InviteJson getInvite() {
            return invite;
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
