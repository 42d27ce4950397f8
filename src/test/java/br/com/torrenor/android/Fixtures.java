package br.com.torrenor.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.data.api.Api;
import br.com.torrenor.android.data.api.type.GenderJson;
import br.com.torrenor.android.data.api.type.Notifiable;
import br.com.torrenor.android.data.api.type.UserDataJson;
import br.com.torrenor.android.data.json.DateJsonParser;
import br.com.torrenor.android.data.json.NotifiableJsonParser;

import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Users and data made through the backend's own API (the app's Api interface) on the server
 * replacement, for the screen tests.
 */
public final class Fixtures {

    public static final String PASSWORD = "secret1";

    /** The app's Api on the server replacement, as the user of the given token (null: nobody). */
    public static Api api(final String token) {
        return new RestAdapter.Builder()
                .setEndpoint(TestServer.start().getBaseUrl())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        if (token != null) request.addHeader("Authorization", "Bearer " + token);
                    }
                })
                .setConverter(new GsonConverter(new GsonBuilder().registerTypeAdapter(Date.class, new DateJsonParser())
                        .registerTypeAdapter(Notifiable.class, new NotifiableJsonParser()).create()))
                .build().create(Api.class);
    }

    /** A new user with a unique email and PASSWORD; the answer holds its access token. */
    public static UserDataJson newUser(String name) {
        String email = UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        return api(null).createUser(new UserDataJson(name, email, PASSWORD, GenderJson.FEMALE));
    }

    /** Stores the user as signed in on the device, as a sign-in does. */
    public static void signIn(UserDataJson user) {
        AppPrefs_ prefs = new AppPrefs_(RuntimeEnvironment.getApplication());
        prefs.cookie().put(user.getAccessToken());
        prefs.user().put(user.getUser().toJson());
    }

    /** Sets the device's last known location, which the location stand-in reads. */
    public static void setLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private Fixtures() {
    }
}
