/*
 * Fetches one invite by its boxed id and returns either that InviteJson or the failure. The id is
 * passed through without a null check. Each Response constructor fills one of its two fields and
 * nulls the other, so getResponse is null whenever isError is true.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.InviteJson;

public class SingleInviteEvent {

    public static class Request {

        private final Long id;

        public Request(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }
    }

    public static class Response {

        private final Throwable throwable;
        private final InviteJson response;

        public Response(Throwable throwable) {
            this.throwable = throwable;
            response = null;
        }

        public Response(InviteJson response) {
            this.response = response;
            this.throwable = null;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public InviteJson getResponse() {
            return response;
        }
    }
}
