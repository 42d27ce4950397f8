/*
 * Serializable wrapper holding one MessageJson in its message field; same shape as ChatDataJson.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

public class ChatJson implements Serializable {

    private MessageJson message;

    public MessageJson getMessage() {
        return message;
    }

    public void setMessage(MessageJson message) {
        this.message = message;
    }

}
