/*
 * Declares the blocking time zone lookup for a location and a timestamp.
 */
package br.com.torrenor.android.data.timezone;

import br.com.torrenor.android.data.timezone.type.Timezone;

import retrofit.http.GET;
import retrofit.http.Query;

public interface TimezoneApi {

    /**
     * With encodeValue set to false, the comma in a "lat,lng" pair is left unescaped.
     */
    @GET("/json")
    Timezone getTimezone(@Query(value = "location", encodeValue = false) String location, @Query("timestamp") String timestamp);

}
