/*
 * Serves TimezoneEvent.Request events through a Retrofit client as a process-wide singleton. After
 * injection it registers on the default EventBus and builds the client. Each request is answered
 * off the main thread with a Response carrying either the Timezone or the error.
 */
package br.com.torrenor.android.data.timezone;

import br.com.torrenor.android.data.timezone.event.TimezoneEvent;

import com.squareup.okhttp.OkHttpClient;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Endpoint;
import retrofit.Endpoints;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

import timber.log.Timber;

@EBean(scope = EBean.Scope.Singleton)
public class TimezoneApiModule {

    @Bean
    TimezoneApiInterceptor interceptor;
    private TimezoneApi api;

    @AfterInject
    void afterInject() {
        EventBus.getDefault().register(this);
        setUp();
    }

    private void setUp() {
        // The torrenor.timezone.endpoint system property overrides the Google time zone base URL.
        Endpoint endpoint = Endpoints.newFixedEndpoint(System.getProperty("torrenor.timezone.endpoint", "https://maps.googleapis.com/maps/api/timezone/"));
        RestAdapter adapter = new RestAdapter.Builder()
            .setRequestInterceptor(interceptor)
            .setClient(new OkClient(new OkHttpClient()))
            .setEndpoint(endpoint)
            .build();
        api = adapter.create(TimezoneApi.class);
    }

    public void onEventBackgroundThread(TimezoneEvent.Request request) {
        // Any Throwable, such as a network or parse failure, is logged and posted as an error
        // Response, so subscribers hear back either way.
        try {
            EventBus.getDefault().post(new TimezoneEvent.Response(api.getTimezone(request.getLocation(), request.getTimestamp())));
        } catch (Throwable e) {
            Timber.e(e, "Failed to query timezone");
            EventBus.getDefault().post(new TimezoneEvent.Response(e));
        }
    }

}
