package br.com.torrenor.android.util.log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Routes Timber logging to Crashlytics: every message is logged, and a throwable that comes with
 * it is reported as an exception.
 */
public class CrashlyticsTree extends Timber.Tree {

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        Crashlytics.log(priority, tag, message);

        if (t != null) {
            Crashlytics.logException(t);
        }
    }
}
