/*
 * Turns Places request events into web calls and answers them with response events, as a
 * process-wide singleton. After injection it registers on the default EventBus and builds a
 * Retrofit client whose interceptor adds the key, language and output values. Each handler runs
 * its blocking call off the main thread and posts a Response holding either the result or the
 * failure.
 */
package br.com.torrenor.android.data.place;

import br.com.torrenor.android.data.place.event.PlaceByPredictionEvent;
import br.com.torrenor.android.data.place.event.PlaceSearchEvent;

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
public class PlacesApiModule {

    @Bean
    PlacesApiInterceptor interceptor;
    private PlacesApi api;

    @AfterInject
    void afterInject() {
        EventBus.getDefault().register(this);
        setUp();
    }

    private void setUp() {
        // The base URL can be swapped through the torrenor.places.endpoint system property;
        // otherwise the Google Places endpoint is used.
        Endpoint endpoint = Endpoints.newFixedEndpoint(System.getProperty("torrenor.places.endpoint", "https://maps.googleapis.com/maps/api/place/"));
        RestAdapter adapter = new RestAdapter.Builder()
            .setRequestInterceptor(interceptor)
            .setClient(new OkClient(new OkHttpClient()))
            .setEndpoint(endpoint)
            .build();
        api = adapter.create(PlacesApi.class);
    }

    public void onEventBackgroundThread(PlaceSearchEvent.Request request) {
        // Catching Throwable means a network error, a parse failure or a null prediction becomes
        // an error Response instead of leaving the subscriber without a reply.
        try {
            EventBus.getDefault().post(new PlaceSearchEvent.Response(api.searchPlace(request.getQuery())));
        } catch (Throwable e) {
            Timber.e(e, "Failed to query places");
            EventBus.getDefault().post(new PlaceSearchEvent.Response(e));
        }
    }

    public void onEventBackgroundThread(PlaceByPredictionEvent.Request request) {
        try {
            EventBus.getDefault().post(new PlaceByPredictionEvent.Response(api.getDetails(request.getPrediction().getReference())));
        } catch (Throwable e) {
            Timber.e(e, "Failed to get place detail");
            EventBus.getDefault().post(new PlaceByPredictionEvent.Response(e));
        }
    }

}
