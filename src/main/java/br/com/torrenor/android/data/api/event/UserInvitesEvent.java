/*
 * Requests two invite lists at once through an empty Request and returns both or the failure. The
 * success constructor sets both lists and the error constructor nulls both. hasInvites then tells
 * callers whether either list has anything in it.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.InviteListJson;

public class UserInvitesEvent {

    public static class Request {

    }

    public static class Response {

        private final Throwable throwable;
        private final InviteListJson userInvites;
        private final InviteListJson invitesParticipated;

        public Response(Throwable throwable) {
            this.userInvites = null;
            this.invitesParticipated = null;
            this.throwable = throwable;
        }

        public Response(InviteListJson userInvites, InviteListJson invitesParticipated) {
            this.userInvites = userInvites;
            this.invitesParticipated = invitesParticipated;
            this.throwable = null;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public InviteListJson getUserInvites() {
            return userInvites;
        }

        public InviteListJson getInvitesParticipated() {
            return invitesParticipated;
        }

        /**
         * True when either list is present and non-empty. For example, a null userInvites with two
         * participated invites gives true, while two empty lists give false. A present list whose
         * getInvites returns null would throw here.
         */
        public boolean hasInvites() {
            return (userInvites != null && !userInvites.getInvites().isEmpty()) || (invitesParticipated != null && !invitesParticipated.getInvites().isEmpty());
        }
    }
}
