// Stand-in (server replacement) for Pusher: a WebSocket endpoint on 127.0.0.1 speaking Pusher's
// protocol to the pusher-java-client (connection established, subscribe / unsubscribe, ping /
// pong, channel events), so the app's PusherListener gets the events the backend triggers.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

class PusherServer extends WebSocketServer {

    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicLong sockets = new AtomicLong();

    private PusherServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    /** Binds a free port and returns once the port takes connections. */
    static PusherServer open() throws IOException {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        PusherServer server = new PusherServer(port);
        server.start();
        for (int attempt = 0; ; attempt++) {
            try {
                new Socket("127.0.0.1", port).close();
                return server;
            } catch (IOException e) {
                if (attempt == 100) {
                    throw e;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException interrupted) {
                    throw new IOException(interrupted);
                }
            }
        }
    }

    void close() {
        try {
            stop();
        } catch (IOException | InterruptedException e) {
            // Closing on the way out: nothing left to do.
        }
    }

    boolean hasSubscriber(String channel) {
        for (Set<String> channels : subscriptions.values()) {
            if (channels.contains(channel)) {
                return true;
            }
        }
        return false;
    }

    /** Sends an event to every connection subscribed to the channel; data is sent as a string. */
    void trigger(String channel, String event, String data) {
        for (Map.Entry<WebSocket, Set<String>> entry : subscriptions.entrySet()) {
            if (entry.getValue().contains(channel) && entry.getKey().isOpen()) {
                entry.getKey().send(message(event, channel, data));
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // The client connects to /app/<key>?client=...&protocol=...&version=...
        if (!handshake.getResourceDescriptor().startsWith("/app/")) {
            conn.send(message("pusher:error", null, "{\"code\":4001,\"message\":\"Application does not exist\"}"));
            conn.close();
            return;
        }
        // Every app key after /app/ is accepted in this stub, whereas Pusher answers an unknown
        // app key with error 4001 and closes the connection.
        subscriptions.put(conn, ConcurrentHashMap.<String>newKeySet());
        JsonObject established = new JsonObject();
        established.addProperty("socket_id", sockets.incrementAndGet() + "." + conn.hashCode());
        established.addProperty("activity_timeout", 120);
        conn.send(message("pusher:connection_established", null, established.toString()));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = new JsonParser().parse(text).getAsJsonObject();
        String event = Call.str(message, "event");
        JsonElement data = message.get("data");
        // Clients send data as an object; a string holding JSON is read too.
        JsonObject payload = data == null || data.isJsonNull() ? new JsonObject()
                : data.isJsonObject() ? data.getAsJsonObject() : new JsonParser().parse(data.getAsString()).getAsJsonObject();
        Set<String> channels = subscriptions.get(conn);
        if ("pusher:subscribe".equals(event) && channels != null) {
            String channel = Call.str(payload, "channel");
            // This stub subscribes any channel name, including private- and presence- channels,
            // without checking an auth signature, whereas Pusher refuses those channels unless the
            // subscribe message carries valid auth.
            channels.add(channel);
            conn.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
        } else if ("pusher:unsubscribe".equals(event) && channels != null) {
            channels.remove(Call.str(payload, "channel"));
        } else if ("pusher:ping".equals(event)) {
            conn.send(message("pusher:pong", null, "{}"));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn != null) {
            subscriptions.remove(conn);
        }
    }

    private static String message(String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) {
            message.addProperty("channel", channel);
        }
        message.addProperty("data", data);
        return message.toString();
    }
}
