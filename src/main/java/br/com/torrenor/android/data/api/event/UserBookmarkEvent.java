/*
 * Requests the blocked and favourite user lists together through an empty Request, and returns
 * both lists or the failure. The error constructor nulls both lists, and the success constructor
 * sets both at once, so the two lists always arrive together.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.UserListJson;

public class UserBookmarkEvent {

    public static class Request {

    }

    public static class Response {

        private final Throwable throwable;
        private final UserListJson blockedUsers;
        private final UserListJson favoriteUsers;

        public Response(Throwable throwable) {
            this.blockedUsers = null;
            this.favoriteUsers = null;
            this.throwable = throwable;
        }

        /**
         * Either list can still be null if null is passed in; isError stays false in that case.
         */
        public Response(UserListJson blockedUsers, UserListJson favoriteUsers) {
            this.blockedUsers = blockedUsers;
            this.favoriteUsers = favoriteUsers;
            this.throwable = null;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public UserListJson getBlockedUsers() {
            return blockedUsers;
        }

        public UserListJson getFavoriteUsers() {
            return favoriteUsers;
        }
    }
}
