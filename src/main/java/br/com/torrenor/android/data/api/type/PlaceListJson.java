package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.List;

/**
 * Places found by the backend's place search.
 */
public class PlaceListJson implements Serializable {

    private List<PlaceJson> places;

    public List<PlaceJson> getPlaces() {
        return places;
    }
}
