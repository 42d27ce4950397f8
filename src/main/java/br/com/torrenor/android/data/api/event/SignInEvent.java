package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.UserJson;

/**
 * Request and response pair for signing in with email and password.
 */
public class SignInEvent {

    public static class Request {

        private final String email;
        private final String password;

        public Request(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }
    }

    public static class Response {

        private final Throwable throwable;
        private final UserJson user;

        /**
         * Each constructor sets exactly one field, so getUser is null on error and getThrowable is
         * null on success.
         */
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
