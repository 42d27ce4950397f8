/*
 * Pairs an autocomplete query string with its reply, which holds either the SearchResult or the
 * Throwable that ended the call, never both.
 */
package br.com.torrenor.android.data.place.event;

import br.com.torrenor.android.data.place.type.SearchResult;

public class PlaceSearchEvent {

    public static class Request {
        private final String query;

        public Request(String query) {
            this.query = query;
        }

        public String getQuery() {
            return query;
        }
    }

    public static class Response {
        private final SearchResult result;
        private final Throwable throwable;

        public Response(Throwable throwable) {
            this.result = null;
            this.throwable = throwable;
        }

        public Response(SearchResult result) {
            this.result = result;
            this.throwable = null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * getResult is null on every error Response, so check this first.
         */
        public boolean isError() {
            return throwable != null;
        }

        public SearchResult getResult() {
            return result;
        }
    }

}
