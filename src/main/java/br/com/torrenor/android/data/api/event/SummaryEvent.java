/*
 * Requests a summary through an empty Request and returns a SummaryDataJson. Its Response has no
 * Throwable field and no isError method; it holds only the summary.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.SummaryDataJson;

public class SummaryEvent {

    public static class Request {

    }

    public static class Response {

        private final SummaryDataJson summary;

        public Response(SummaryDataJson summary) {
            this.summary = summary;
        }

        public SummaryDataJson getSummary() {
            return summary;
        }
    }
}
