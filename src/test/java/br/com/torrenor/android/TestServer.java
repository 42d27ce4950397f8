package br.com.torrenor.android;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.ApiInterceptor_;
import br.com.torrenor.android.data.api.ApiModule;
import br.com.torrenor.android.data.api.ApiModule_;
import br.com.torrenor.android.data.place.PlacesApiModule;
import br.com.torrenor.android.data.timezone.TimezoneApiModule;
import br.com.torrenor.android.pusher.PusherListener;
import br.com.torrenor.android.pusher.PusherListener_;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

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

    /** How long the screen tests wait for an answer. */
    public static final long TIMEOUT = 20000;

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

    /**
     * Run before each test. The app's singletons live once per sandbox here (once per process on a
     * phone) and keep the first test's application and prefs, which Robolectric renews per test:
     * point them at this test's. Croutons an earlier test left queued would hold back this test's.
     * An event the bus had handed to the main looper as the last test ended was dropped with that
     * looper's queue, and the bus's main-thread poster would wait for it for ever: drop its queue too.
     * The bus then holds what a fresh start holds, the app's singletons: screens and listeners of
     * earlier tests are gone, as a new process would have them.
     */
    public static void reset() {
        Application app = RuntimeEnvironment.getApplication();
        ApiModule_ api = ApiModule_.getInstance_(app);
        ReflectionHelpers.setField(api, "app", app);
        ReflectionHelpers.setField(api, "prefs", new AppPrefs_(app));
        ReflectionHelpers.<ApiInterceptor_>getField(api, "interceptor").rebind(app);
        PusherListener_ pusher = PusherListener_.getInstance_(app);
        ReflectionHelpers.setField(pusher, "app", app);
        ReflectionHelpers.setField(pusher, "prefs", new AppPrefs_(app));
        Crouton.cancelAllCroutons();
        Object poster = ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster");
        while (ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(poster, "queue"), "poll") != null) {
            // drops what the last test left
        }
        ReflectionHelpers.setField(poster, "handlerActive", false);
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (!(subscriber instanceof ApiModule || subscriber instanceof PlacesApiModule
                    || subscriber instanceof TimezoneApiModule || subscriber instanceof PusherListener)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    /** Whether some shown text view of the activity (a Crouton alert included) has this text. */
    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
