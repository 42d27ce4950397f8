/*
 * Sends a UserJson to be updated and returns either the resulting UserJson or a Throwable. The two
 * response constructors are mutually exclusive, so callers check isError before reading getUser,
 * which is null on failure.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.UserJson;

public class UserUpdateEvent {

    /**
     * The request <br>
     *
     */
    public static class Request {

        private final UserJson user;

        public Request(UserJson user) {
            this.user = user;
        }

        public UserJson getUser() {
            return user;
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

        /**
         * Success form; a null user here still counts as success, because isError looks only at
         * throwable.
         */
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
