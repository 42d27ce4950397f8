/*
 * A Serializable wrapper that holds a single PlaceJson, null until it is set.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

public class PlaceDataJson implements Serializable {
    private PlaceJson place;

    public PlaceJson getPlace() {
        return place;
    }

    public void setPlace(PlaceJson place) {
        this.place = place;
    }
}
