package br.com.torrenor.android.pusher.event;

/**
 * Asks the Pusher listener to subscribe to channel "user-<id>".
 */
public class SubscribeEvent {
    private final long id;

    public SubscribeEvent(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
