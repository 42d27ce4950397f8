/*
 * Marks or unmarks one invite as a favourite and reports the outcome with no payload. One Request
 * type covers both directions through the favorite flag. The inviteId is a boxed Long and is not
 * checked for null. The Response is an error only when it was built with a non-null Throwable.
 */
package br.com.torrenor.android.data.api.event;

public class FavoriteInviteEvent {

    public static class Request {

        private final Long inviteId;
        private final boolean favorite;

        public Request(Long inviteId, boolean favorite) {
            this.inviteId = inviteId;
            this.favorite = favorite;
        }

        public Long getInviteId() {
            return inviteId;
        }

        public boolean isFavorite() {
            return favorite;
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
