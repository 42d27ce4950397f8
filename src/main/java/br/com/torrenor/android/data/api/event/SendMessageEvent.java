/*
 * Sends a text message to one user and returns either the ChatDataJson result or the failure. The
 * Request keeps the boxed user id and the message string as given, without checking for null or
 * empty text. Each Response constructor fills one field and nulls the other, so getChat has a
 * value only when isError is false.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.ChatDataJson;

public class SendMessageEvent {

    public static class Request {

        private final Long userId;
        private final String message;

        public Request(Long userId, String message) {
            this.userId = userId;
            this.message = message;
        }

        public Long getUserId() {
            return userId;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class Response {

        private final Throwable throwable;
        private final ChatDataJson chat;

        public Response(Throwable throwable) {
            this.throwable = throwable;
            this.chat = null;
        }

        public Response(ChatDataJson chat) {
            this.chat = chat;
            this.throwable = null;
        }

        public boolean isError() {
            return throwable != null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public ChatDataJson getChat() {
            return chat;
        }
    }
}
