package br.com.torrenor.android.pusher.event;

/**
 * Asks the Pusher listener to leave channel "user-<id>".
 */
public class UnsubscribeEvent {
    private final long id;

    public UnsubscribeEvent(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
