package br.com.torrenor.android.pusher.event;

import br.com.torrenor.android.data.api.type.ChatJson;

/**
 * Carries a chat message received from Pusher to EventBus subscribers.
 */
public class ChatEvent {
    private final ChatJson chat;

    public ChatEvent(ChatJson chat) {
        this.chat = chat;
    }

    public ChatJson getChat() {
        return chat;
    }
}
