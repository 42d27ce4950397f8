/*
 * Requests business information for one user id and returns either the BusinessInfoJson result or
 * the failure. Each Response constructor fills one of its two fields and nulls the other, so
 * callers check isError first and read getResponse only when it is false.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.BusinessInfoJson;

public class BusinessInfoEvent {

    public static class Request {

        private final long userId;

        public Request(long userId) {
            this.userId = userId;
        }

        public long getUserId() {
            return userId;
        }
    }

    public static class Response {

        private final Throwable throwable;
        private final BusinessInfoJson response;

        /**
         * A null Throwable passed here gives a response whose isError is false and whose payload
         * is null.
         */
        public Response(Throwable throwable) {
            this.throwable = throwable;
            response = null;
        }

        public Response(BusinessInfoJson response) {
            this.response = response;
            this.throwable = null;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public BusinessInfoJson getResponse() {
            return response;
        }
    }
}
