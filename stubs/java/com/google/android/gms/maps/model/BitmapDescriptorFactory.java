// Stand-in for Google Play services' maps BitmapDescriptorFactory: default marker icons by hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_ORANGE = 30.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
