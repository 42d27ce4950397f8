/*
 * Requests the message list through an empty Request that carries no parameters, and returns
 * either a MessageDataJson or the failure. Each Response constructor sets one of the two fields
 * and nulls the other, so getMessages is null whenever isError is true.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.MessageDataJson;

public class MessagesEvent {

    public static class Request {

    }

    public static class Response {

        private final Throwable throwable;
        private final MessageDataJson messages;

        public Response(Throwable throwable) {
            this.throwable = throwable;
            this.messages = null;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public Response(MessageDataJson messages) {
            this.messages = messages;
            this.throwable = null;
        }

        public MessageDataJson getMessages() {
            return messages;
        }
    }
}
