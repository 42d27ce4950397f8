package br.com.torrenor.android;

import android.support.multidex.MultiDexApplication;

import br.com.torrenor.android.data.SummaryChecker;
import br.com.torrenor.android.data.api.ApiModule;
import br.com.torrenor.android.data.place.PlacesApiModule;
import br.com.torrenor.android.data.timezone.TimezoneApiModule;
import br.com.torrenor.android.pusher.PusherListener;
import br.com.torrenor.android.util.log.CrashlyticsTree;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import net.danlew.android.joda.JodaTimeAndroid;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

@EApplication
public class TorreNorApp extends MultiDexApplication {
    @Bean
    ApiModule api;
    @Bean
    PlacesApiModule places;
    @Bean
    TimezoneApiModule timezone;
    @Bean
    PusherListener pusher;
    @Bean
    SummaryChecker checker;

    /**
     * Null until setInvitedTableId is called. It lives only in memory, so it is lost when the
     * process is recreated.
     */
    protected Long invitedTableId = null;

    @Override public void onCreate() {
        // The parent must initialise first. After this call the injected beans are already set,
        // because TorreNorApp_ fills them beforehand.
        super.onCreate();

        // setup joda time
        JodaTimeAndroid.init(this);

        // setup flurry
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, getString(R.string.flurry_api_key));

        // setup crashlytics
        // The Crashlytics kit is registered with Fabric before any Timber logging is routed to
        // CrashlyticsTree.
        Fabric.with(this, new Crashlytics());
        Timber.plant(new CrashlyticsTree());

        // setup fonts
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath(getString(R.string.roboto_regular)).setFontAttrId(R.attr.fontPath).build());

        // setup Facebook SDK
        FacebookSdk.sdkInitialize(getApplicationContext());

        // refresh Facebook access token
        AccessToken.refreshCurrentAccessTokenAsync();

        // activate Facebook app events logging
        AppEventsLogger.activateApp(this);
    }

    public void setInvitedTableId(Long id) {
        invitedTableId = id;
    }

    public Long getInvitedTableId() {
        return invitedTableId;
    }
}
