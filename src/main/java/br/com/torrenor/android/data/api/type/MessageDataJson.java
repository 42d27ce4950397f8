package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.List;

/**
 * The message history: one message a conversation. messages is null when absent.
 */
public class MessageDataJson implements Serializable {

    private List<MessageJson> messages;

    public List<MessageJson> getMessages() {
        return messages;
    }
}
