/*
 * Pairs a rated user with a star value for a rating submission. It is Serializable and has a
 * no-argument constructor alongside the id-based one.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;

public class RatingDataJson implements Serializable {
    private UserJson user;
    private RatingStarsJson stars;

    public RatingDataJson() {
    }

    /**
     * Creates a UserJson that carries only the boxed id, leaving every other user field null, so
     * the rating refers to the user by id alone.
     */
    public RatingDataJson(long id, RatingStarsJson stars) {
        this.user = new UserJson();
        this.user.setId(id);
        this.stars = stars;
    }

    public RatingStarsJson getStars() {
        return stars;
    }

    public void setStars(RatingStarsJson stars) {
        this.stars = stars;
    }

    public void setUser(UserJson user) {
        this.user = user;
    }

    public UserJson getUser() {
        return user;
    }
}
