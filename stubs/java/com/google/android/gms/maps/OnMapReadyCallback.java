// Stand-in for Google Play services' maps OnMapReadyCallback: receives the map of a SupportMapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
