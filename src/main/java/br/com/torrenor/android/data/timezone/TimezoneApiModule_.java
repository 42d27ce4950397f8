/*
 * Keeps one TimezoneApiModule per process, built on the application context. getInstance_ clears
 * the view notifier while constructing and restores it afterwards. init_ assigns the interceptor
 * before afterInject because setUp hands that interceptor to the RestAdapter.
 */
package br.com.torrenor.android.data.timezone;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimezoneApiModule_
    extends TimezoneApiModule {

    private static TimezoneApiModule_ instance_;
    private Context context_;

    private TimezoneApiModule_(Context context) {
        context_ = context;
    }

    public static TimezoneApiModule_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TimezoneApiModule_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        interceptor = TimezoneApiInterceptor_.getInstance_(context_);
        afterInject();
    }

}
