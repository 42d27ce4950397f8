package br.com.torrenor.android.ui.activity;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Base of the screens that need the device location: a location client connected from its
 * creation; getLocation gives the last known location, or null before there is one.
 */
public class LocationActivity extends BaseActivity {

    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        client.connect();
    }

    public Location getLocation() {
        return client.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(client) : null;
    }

}
