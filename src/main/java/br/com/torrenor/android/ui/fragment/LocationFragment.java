package br.com.torrenor.android.ui.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Base of the fragments that need the device location: a location client connected from its
 * creation; getLocation gives the last known location, or null before there is one.
 */
public class LocationFragment extends Fragment {

    private GoogleApiClient client;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .build();
        client.connect();
    }

    public Location getLocation() {
        return client.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(client) : null;
    }

}
