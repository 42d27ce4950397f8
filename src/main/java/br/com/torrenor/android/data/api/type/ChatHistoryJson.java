/*
 * Serializable page of chat messages: a message list, a results count and a flag for whether
 * another page follows. The properties are plain, with no checks, so messages is null until set.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.List;

public class ChatHistoryJson implements Serializable {

    private List<MessageJson> messages;

    private int resultsCount;

    private boolean hasNextPage;

    public List<MessageJson> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageJson> messages) {
        this.messages = messages;
    }

    public int getResultsCount() {
        return resultsCount;
    }

    public void setResultsCount(int resultsCount) {
        this.resultsCount = resultsCount;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

}
