/*
 * Sends an InviteJson for immediate creation and returns either the InviteDataJson result or the
 * failure. It uses the same invite type as InviteCreationEvent but is a separate class, so the two
 * requests can be told apart by their type. Each Response constructor fills one field and nulls
 * the other.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.InviteDataJson;
import br.com.torrenor.android.data.api.type.InviteJson;

public class InviteNowCreationEvent {

    public static class Request {

        private final InviteJson inviteNow;

        public Request(InviteJson inviteNow) {
            this.inviteNow = inviteNow;
        }

        public InviteJson getInviteNow() {
            return inviteNow;
        }
    }

    public static class Response {

        private final Throwable throwable;
        private final InviteDataJson response;

        public Response(Throwable throwable) {
            this.throwable = throwable;
            response = null;
        }

        public Response(InviteDataJson response) {
            this.response = response;
            this.throwable = null;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public InviteDataJson getResponse() {
            return response;
        }
    }
}
