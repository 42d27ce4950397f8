package br.com.torrenor.android.ui;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.ApiInterceptor_;
import br.com.torrenor.android.data.api.ApiModule_;
import br.com.torrenor.android.pusher.PusherListener_;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the people and chat screen tests (J26-J30) share. */
final class PeopleScreens {

    static final long TIMEOUT = 10000;

    /**
     * Run before each test. The app's singletons live once per sandbox here (once per process on a
     * phone) and keep the first test's application and prefs, which Robolectric renews per test:
     * point them at this test's. Croutons an earlier test left queued would hold back this test's.
     * An event the bus had handed to the main looper as the last test ended was dropped with that
     * looper's queue, and the bus's main-thread poster would wait for it for ever: drop its queue too.
     */
    static void reset() {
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
    }

    /** Whether some shown text view of the activity (a Crouton alert included) has this text. */
    static boolean shows(Activity activity, String text) {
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

    private PeopleScreens() {
    }
}
