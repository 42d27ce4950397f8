/*
 * Requests one page of the invite list for a device location under a filter and returns either an
 * InviteListJson or the failure. The Request stores page, location and filter exactly as passed,
 * with no null or range checks here. Each Response constructor sets one of its two fields and
 * nulls the other, so callers check isError before calling getResponse.
 */
package br.com.torrenor.android.data.api.event;

import android.location.Location;

import br.com.torrenor.android.data.api.type.FilterJson;
import br.com.torrenor.android.data.api.type.InviteListJson;

public class InviteEvent {

    public static class Request {

        private final int page;
        /**
         * The request holds a reference to the caller's android.location.Location, not a copy.
         */
        private final Location location;
        private final FilterJson filter;

        public Request(int page, Location location, FilterJson filter) {
            this.page = page;
            this.location = location;
            this.filter = filter;
        }

        public int getPage() {
            return page;
        }

        public Location getLocation() {
            return location;
        }

        public FilterJson getFilter() {
            return filter;
        }
    }

    public static class Response {

        private final Throwable throwable;
        private final InviteListJson response;

        public Response(Throwable throwable) {
            this.throwable = throwable;
            response = null;
        }

        public Response(InviteListJson response) {
            this.response = response;
            this.throwable = null;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public InviteListJson getResponse() {
            return response;
        }
    }
}
