/*
 * Requests one page of notifications and returns either a NotificationListJson or the failure. The
 * page number is stored as given, with no range check. Each Response constructor fills one of its
 * two fields and nulls the other, so a non-null Throwable never comes with a list.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.NotificationListJson;

public class NotificationEvent {

    public static class Request {

        private final int page;

        public Request(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }
    }

    public static class Response {

        private final Throwable throwable;
        private final NotificationListJson response;

        public Response(Throwable throwable) {
            this.throwable = throwable;
            this.response = null;
        }

        public Response(NotificationListJson response) {
            this.response = response;
            this.throwable = null;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public NotificationListJson getResponse() {
            return response;
        }
    }
}
