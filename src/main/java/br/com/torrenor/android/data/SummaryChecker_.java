package br.com.torrenor.android.data;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SummaryChecker_
    extends SummaryChecker
{

    /**
     * Created lazily on first use and then shared. The base constructor makes a Handler and
     * posts the first request, so the first call must come from a thread with a looper
     * (TorreNorApp_ calls it in onCreate, on the main thread).
     */
    private static SummaryChecker_ instance_;
    private Context context_;

    private SummaryChecker_(Context context) {
        context_ = context;
    }

    public static SummaryChecker_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context so no Activity is held by the singleton.
            instance_ = new SummaryChecker_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
