/*
 * Carries a user-profile lookup keyed either by numeric id or by Facebook uid, and its result as
 * either a UserJson or a Throwable. Each response constructor fills one of the two fields and
 * nulls the other, so isError tells which getter holds the answer.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.UserJson;

public class UserProfileEvent {

    /**
     * The request <br>
     *
     */
    public static class Request {

        private final long id;

        private final String facebookUid;

        /**
         * Numeric-id form: facebookUid stays null, so isFacebookRequest returns false even when
         * the id passed is -1.
         */
        public Request(long id) {
            this.id = id;
            this.facebookUid = null;
        }


        /**
         * Sets id to -1 so isFacebookRequest can tell the two request forms apart.
         */
        public Request(String facebookUid) {
            this.facebookUid = facebookUid;
            this.id = -1;
        }

        public long getId() {
            return id;
        }

        public String getFacebookUid() {
            return facebookUid;
        }

        /**
         * Both conditions are needed: Request((String) null) leaves the uid null with id -1, and
         * that request is treated as an id request.
         */
        public boolean isFacebookRequest() {
            return facebookUid != null && id == -1;
        }
    }

    /**
     * The response <br>
     *
     */
    public static class Response {

        private final UserJson user;

        private final Throwable throwable;

        public Response(Throwable throwable) {
            this.user = null;
            this.throwable = throwable;
        }

        public Response(UserJson user) {
            this.throwable = null;
            this.user = user;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public UserJson getUser() {
            return user;
        }
    }

}
