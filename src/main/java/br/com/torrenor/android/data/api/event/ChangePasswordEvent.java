/*
 * Carries the current and new password for a password change, plus a response that reports only
 * whether it failed. The Request holds both strings as given and does not check for empty or equal
 * values. The Response is an error exactly when a non-null Throwable was supplied.
 */
package br.com.torrenor.android.data.api.event;

public class ChangePasswordEvent {

    public static class Request {

        private final String currentPassword;
        private final String newPassword;

        public Request(String currentPassword, String newPassword) {
            this.currentPassword = currentPassword;
            this.newPassword = newPassword;
        }

        public String getCurrentPassword() {
            return currentPassword;
        }

        public String getNewPassword() {
            return newPassword;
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
