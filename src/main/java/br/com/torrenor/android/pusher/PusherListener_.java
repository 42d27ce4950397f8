package br.com.torrenor.android.pusher;

import android.content.Context;

import br.com.torrenor.android.TorreNorApp_;
import br.com.torrenor.android.data.AppPrefs_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PusherListener_
    extends PusherListener
{

    /**
     * Created lazily on first use and then shared, so one listener holds the Pusher connection.
     */
    private static PusherListener_ instance_;
    private Context context_;

    private PusherListener_(Context context) {
        context_ = context;
    }

    public static PusherListener_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context so no Activity is held by the singleton.
            instance_ = new PusherListener_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Set after the base constructor, which has already started connect() in the background.
        app = TorreNorApp_.getInstance();
        prefs = new AppPrefs_(context_);
    }

    /**
     * Runs the base connect on a background thread; the caller returns at once.
     */
    @Override
    public void connect() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PusherListener_.super.connect();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
