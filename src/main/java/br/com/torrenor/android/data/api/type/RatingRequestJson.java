/*
 * Wraps a list of ratings for a rating request. The convenience constructor and the setter both
 * build a one-element list.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RatingRequestJson implements Serializable {
    private List<RatingDataJson> ratings;

    public RatingRequestJson() {
    }

    public RatingRequestJson(long id, RatingStarsJson rating) {
        this.ratings = new ArrayList<>();
        this.ratings.add(new RatingDataJson(id, rating));
    }

    public List<RatingDataJson> getRatings() {
        return ratings;
    }

    /**
     * Takes a single rating rather than a list, and replaces any existing list with a new list
     * holding just that rating.
     */
    public void setRatings(RatingDataJson rating) {
        this.ratings = new ArrayList<>();
        this.ratings.add(rating);
    }
}
