/*
 * Passes a Facebook access token for sign-up and returns either the resulting UserDataJson or the
 * failure. Each Response constructor sets one of the two fields and nulls the other, so
 * getResponse is null whenever isError is true.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.UserDataJson;

public class FacebookSignUpEvent {

    public static class Request {

        private final String accessToken;

        /**
         * The token is stored as given and is the only input this request carries.
         */
        public Request(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getAccessToken() {
            return accessToken;
        }
    }

    public static class Response {

        private final Throwable throwable;
        private UserDataJson response;

        public Response(UserDataJson response) {
            this.response = response;
            this.throwable = null;
        }

        public Response(Throwable throwable) {
            this.response = null;
            this.throwable = throwable;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public UserDataJson getResponse() {
            return response;
        }
    }
}
