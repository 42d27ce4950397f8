/*
 * Sends a new InviteJson to be created and returns either the InviteDataJson result or the
 * failure. The request keeps a reference to the caller's invite object, not a copy. Each Response
 * constructor fills one field and nulls the other, so check isError before calling getResponse.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.InviteDataJson;
import br.com.torrenor.android.data.api.type.InviteJson;

public class InviteCreationEvent {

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
