/*
 * Builds and caches one ApiModule for the whole process. The first call to getInstance_ creates it
 * from the application context and runs init_, which fills the prefs, app and interceptor fields
 * before the afterInject hook. Every later call returns the same object and ignores its argument.
 */
package br.com.torrenor.android.data.api;

import android.content.Context;

import br.com.torrenor.android.TorreNorApp_;
import br.com.torrenor.android.data.AppPrefs_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApiModule_
    extends ApiModule
{

    private static ApiModule_ instance_;
    private Context context_;

    private ApiModule_(Context context) {
        context_ = context;
    }

    public static ApiModule_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current notifier is swapped out while the instance is built and then put back,
            // so any notifier work done during initialisation is kept apart from the caller's.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ApiModule_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        prefs = new AppPrefs_(context_);
        app = TorreNorApp_.getInstance();
        interceptor = ApiInterceptor_.getInstance_(context_);
        // Runs last so that afterInject sees all three fields already set.
        afterInject();
    }

}
