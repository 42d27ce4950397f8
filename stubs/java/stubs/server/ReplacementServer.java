// Stand-in (server replacement) for the app's outside services: its own backend (data/api/Api),
// Google's Places and Time Zone web services and Pusher. One in-process server on 127.0.0.1, on
// free ports, started by the tests and by the start command; all state lives in memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final ExecutorService executor;
    private final PusherServer pusher;
    private final Backend backend;
    private final Places places;

    private ReplacementServer(HttpServer http, ExecutorService executor, PusherServer pusher) throws IOException {
        this.http = http;
        this.executor = executor;
        this.pusher = pusher;
        this.backend = new Backend(getBaseUrl(), pusher);
        this.places = new Places();
    }

    public static ReplacementServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "replacement-server");
            thread.setDaemon(true);
            return thread;
        });
        final ReplacementServer server = new ReplacementServer(http, executor, PusherServer.open());
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** The backend's endpoint, e.g. "http://127.0.0.1:40123/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Endpoint of the Places web service (autocomplete and details). */
    public String getPlacesUrl() {
        return getBaseUrl() + "maps/api/place/";
    }

    /** Endpoint of the Time Zone web service. */
    public String getTimezoneUrl() {
        return getBaseUrl() + "maps/api/timezone/";
    }

    public String getPusherHost() {
        return "127.0.0.1";
    }

    /** The plain (ws://) port of the Pusher endpoint. */
    public int getPusherPort() {
        return pusher.getPort();
    }

    /** Whether some Pusher connection is subscribed to the channel, e.g. "user-3". */
    public boolean hasSubscriber(String channel) {
        return pusher.hasSubscriber(channel);
    }

    /** The last location the user sent ({latitude, longitude}), or null when none. */
    public double[] getUserLocation(long userId) {
        return backend.userLocation(userId);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        pusher.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            Call call = new Call(exchange);
            String first = call.path.isEmpty() ? "" : call.path.get(0);
            Object result = first.equals("maps") || first.equals("place") ? places.handle(call) : backend.handle(call);
            if (result instanceof byte[]) {
                bytes = (byte[]) result;
                type = bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            } else {
                bytes = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status;
            bytes = error(e.getMessage());
        } catch (JsonParseException | NumberFormatException e) {
            status = 400;
            bytes = error(String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            bytes = error(String.valueOf(e));
        }
        if (status == 304) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return GSON.toJson(error).getBytes(StandardCharsets.UTF_8);
    }
}
