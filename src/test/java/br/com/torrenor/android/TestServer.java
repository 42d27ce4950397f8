package br.com.torrenor.android;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import stubs.server.ReplacementServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement once and points the app's settings at it, before the app is
 * created: the app's modules are singletons that read the settings once. Registered as a
 * Robolectric plugin (META-INF/services), so this happens before the first test of any class;
 * tests call start() for the server itself.
 */
public final class TestServer implements TestEnvironmentLifecyclePlugin {

    private static ReplacementServer server;

    @Override
    public void onSetupApplicationState() {
        start();
    }

    public static synchronized ReplacementServer start() {
        if (server == null) {
            try {
                server = ReplacementServer.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("torrenor.api.endpoint", server.getBaseUrl());
            System.setProperty("torrenor.places.endpoint", server.getPlacesUrl());
            System.setProperty("torrenor.timezone.endpoint", server.getTimezoneUrl());
            System.setProperty("torrenor.pusher.host", server.getPusherHost());
            System.setProperty("torrenor.pusher.port", String.valueOf(server.getPusherPort()));
        }
        return server;
    }

    /** Idles the main looper (and its clock) until the condition holds; fails after the timeout. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Condition not met within " + timeoutMillis + " ms");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
