package br.com.torrenor.android.service;

import android.content.Context;

import br.com.torrenor.android.data.AppPrefs_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Subclass that sets prefs and runs initService before the service starts. Start and stop it
 * through intent(context).start() / stop().
 */
public final class UserLocationService_
    extends UserLocationService
{

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        prefs = new AppPrefs_(this);
        // @AfterInject: runs once prefs is set.
        initService();
    }

    public static UserLocationService_.IntentBuilder_ intent(Context context) {
        return new UserLocationService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<UserLocationService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, UserLocationService_.class);
        }

    }

}
