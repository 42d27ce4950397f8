package br.com.torrenor.android.pusher.event;

import br.com.torrenor.android.data.api.type.ChatJson;

/**
 * Carries a chat message received from Pusher to EventBus subscribers.
 */
public class ChatEvent {
    private final ChatJson message;

    public ChatEvent(ChatJson message) {
        this.message = message;
    }

    public ChatJson getMessage() {
        return message;
    }
}
