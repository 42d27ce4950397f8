/*
 * Marks or unmarks one user as a favourite and reports the outcome with no payload. The favorite
 * flag picks the direction, and the boxed userId is passed through without a null check. The
 * Response is an error only when it was built with a non-null Throwable.
 */
package br.com.torrenor.android.data.api.event;

public class FavoriteUserEvent {

    public static class Request {

        private final Long userId;
        private final boolean favorite;

        public Request(Long userId, boolean favorite) {
            this.userId = userId;
            this.favorite = favorite;
        }

        public Long getUserId() {
            return userId;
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
