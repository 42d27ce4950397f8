/*
 * Carries name, email, password and gender for an account sign-up, and returns either the created
 * UserJson or the failure. The Request stores the four values without checks, so empty strings or
 * a null gender are not rejected here. Each Response constructor sets one field and nulls the
 * other, so callers test isError before calling getUser, which returns null on failure.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.GenderJson;
import br.com.torrenor.android.data.api.type.UserJson;

public class SignUpEvent {

    public static class Request {

        private final String name;
        private final String email;
        private final String password;
        private final GenderJson gender;

        public Request(String name, String email, String password, GenderJson gender) {
            this.name = name;
            this.email = email;
            this.password = password;
            this.gender = gender;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public GenderJson getGender() {
            return gender;
        }
    }

    public static class Response {

        private final Throwable throwable;
        private final UserJson user;

        public Response(Throwable throwable) {
            this.user = null;
            this.throwable = throwable;
        }

        /**
         * On success this event yields a UserJson, while the Facebook sign-up returns a
         * UserDataJson.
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
