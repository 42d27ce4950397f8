/*
 * Declares the two Places calls, autocomplete search by text and details by reference; both block
 * until parsed.
 */
package br.com.torrenor.android.data.place;

import br.com.torrenor.android.data.place.type.PlaceResult;
import br.com.torrenor.android.data.place.type.SearchResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface PlacesApi {

    /**
     * The {output} segment has no parameter here; PlacesApiInterceptor fills it with json.
     */
    @GET("/autocomplete/{output}")
    SearchResult searchPlace(@Query("input") String query);

    @GET("/details/{output}")
    PlaceResult getDetails(@Query("reference") String reference);

}
