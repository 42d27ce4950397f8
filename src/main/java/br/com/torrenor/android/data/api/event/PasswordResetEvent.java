/*
 * Carries an email address for a password reset and a response with no payload. The address is
 * stored without checks. The Response reports an error only when it was built with a non-null
 * Throwable.
 */
package br.com.torrenor.android.data.api.event;

public class PasswordResetEvent {

    public static class Request {

        private final String email;

        public Request(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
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
