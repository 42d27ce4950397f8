/*
 * Serializable wrapper holding a single MessageJson in its message field, with a plain getter and
 * setter.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

public class ChatDataJson implements Serializable {

    private MessageJson message;

    public MessageJson getMessage() {
        return message;
    }

    public void setMessage(MessageJson message) {
        this.message = message;
    }

}
