package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

/**
 * Body of a sent chat message.
 */
public class ChatRequestJson implements Serializable {

    private String message;

    public ChatRequestJson(String message) {
        this.message = message;
    }
}
