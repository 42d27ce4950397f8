/*
 * Pairs a request to block or unblock one user with a response that carries no payload. One
 * Request type covers both directions through the block flag. The Response counts as an error only
 * when it was built with a non-null Throwable.
 */
package br.com.torrenor.android.data.api.event;

public class BlockUserEvent {

    public static class Request {

        private final Long userId;
        private final boolean block;

        public Request(Long userId, boolean block) {
            this.userId = userId;
            this.block = block;
        }

        public Long getUserId() {
            return userId;
        }

        public boolean isBlock() {
            return block;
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
