/*
 * Keeps one PlacesApiModule for the process, built on the application context so it does not hold
 * on to the caller's context. The view notifier is cleared during construction and restored
 * afterwards. init_ sets the interceptor before afterInject so that setUp can pass it to Retrofit.
 */
package br.com.torrenor.android.data.place;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlacesApiModule_
    extends PlacesApiModule {

    private static PlacesApiModule_ instance_;
    private Context context_;

    private PlacesApiModule_(Context context) {
        context_ = context;
    }

    public static PlacesApiModule_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new PlacesApiModule_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        interceptor = PlacesApiInterceptor_.getInstance_(context_);
        afterInject();
    }

}
