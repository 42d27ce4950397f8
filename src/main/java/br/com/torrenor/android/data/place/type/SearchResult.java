package br.com.torrenor.android.data.place.type;

import java.util.List;

/**
 * A Places autocomplete answer. predictions is null when the JSON has none.
 */
public class SearchResult {

    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }

}
