/*
 * Rates one user in the context of one invite with a RatingStarsJson value and reports the outcome
 * with no payload. The Request holds all three objects by reference, with no null checks, so the
 * invite, the rated user and the star value always travel together. The Response is an error only
 * when it was built with a non-null Throwable.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.InviteJson;
import br.com.torrenor.android.data.api.type.RatingStarsJson;
import br.com.torrenor.android.data.api.type.UserJson;

public class RateUserEvent {

    public static class Request {

        private final InviteJson invite;
        private final UserJson user;
        private final RatingStarsJson value;

        public Request(InviteJson invite, UserJson user, RatingStarsJson value) {
            this.invite = invite;
            this.user = user;
            this.value = value;
        }

        public RatingStarsJson getValue() {
            return value;
        }

        public InviteJson getInvite() {
            return invite;
        }

        public UserJson getUser() {
            return user;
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
