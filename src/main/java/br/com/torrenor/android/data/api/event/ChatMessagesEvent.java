/*
 * Asks for one page of the chat history with a given user and returns either that ChatHistoryJson
 * page or the failure. The page number is stored as passed, so whoever builds the request decides
 * where the numbering starts. Each Response constructor sets one field and nulls the other, so
 * callers test isError before calling getChatHistory.
 */
package br.com.torrenor.android.data.api.event;

import br.com.torrenor.android.data.api.type.ChatHistoryJson;

public class ChatMessagesEvent {

    public static class Request {

        private final long userId;
        private final int page;

        public Request(long userId, int page) {
            this.userId = userId;
            this.page = page;
        }

        public long getUserId() {
            return userId;
        }

        public int getPage() {
            return page;
        }
    }

    public static class Response {

        private final ChatHistoryJson chatHistory;
        private final Throwable throwable;

        public Response(ChatHistoryJson chatHistory) {
            this.chatHistory = chatHistory;
            this.throwable = null;
        }

        public Response(Throwable throwable) {
            this.throwable = throwable;
            this.chatHistory = null;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public boolean isError() {
            return throwable != null;
        }

        public ChatHistoryJson getChatHistory() {
            return chatHistory;
        }
    }
}
