/*
 * Pairs a details request, carrying the chosen Prediction, with its reply. A Response is built
 * either from a PlaceResult or from a Throwable, and the other field stays null.
 */
package br.com.torrenor.android.data.place.event;

import br.com.torrenor.android.data.place.type.PlaceResult;
import br.com.torrenor.android.data.place.type.Prediction;

public class PlaceByPredictionEvent {

    public static class Request {
        private final Prediction prediction;

        public Request(Prediction prediction) {
            this.prediction = prediction;
        }

        public Prediction getPrediction() {
            return prediction;
        }
    }

    public static class Response {
        private final Throwable throwable;
        private final PlaceResult result;

        public Response(Throwable throwable) {
            this.throwable = throwable;
            this.result = null;
        }

        public Response(PlaceResult result) {
            this.result = result;
            this.throwable = null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        /**
         * Only the throwable is tested, so a Response made from a null PlaceResult reads as a
         * success with a null result.
         */
        public boolean isError() {
            return throwable != null;
        }

        public PlaceResult getResult() {
            return result;
        }
    }
}
