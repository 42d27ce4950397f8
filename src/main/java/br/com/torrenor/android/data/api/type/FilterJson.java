/*
 * Holds a set of optional invite search criteria and converts itself to and from JSON with Gson.
 * Every field is a nullable object, so an unset criterion stays null; by default Gson leaves null
 * fields out when writing and leaves absent keys null when reading. Both directions register
 * DateJsonParser for Date, so the date uses one format on the way out and on the way back in.
 */
package br.com.torrenor.android.data.api.type;

import br.com.torrenor.android.data.json.DateJsonParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;

/**
 * Filter json [De/]Serializer with GSON (Java -> Json and Reverse)<br>
 *
 */
public class FilterJson implements Serializable {

    /**
     * Written and read through DateJsonParser rather than Gson's default date handling.
     */
    private Date when;
    private TypeJson type;
    private InterestJson interest;
    private LookingForJson lookingFor;

    private LanguageJson language;

    /**
     * Boxed so that an unset quantity is null rather than 0.
     */
    private Integer spotQuantity;
    private CreatorType creatorType;
    private OfferType offerType;

    /**
     * Separate nullable coordinates, each set on its own.
     */
    private Double longitude;
    private Double latitude;

    public Date getWhen() {
        return when;
    }

    public void setWhen(Date when) {
        this.when = when;
    }

    public TypeJson getType() {
        return type;
    }

    public void setType(TypeJson type) {
        this.type = type;
    }

    public InterestJson getInterest() {
        return interest;
    }

    public void setInterest(InterestJson interest) {
        this.interest = interest;
    }

    public LookingForJson getLookingFor() {
        return lookingFor;
    }

    public void setLookingFor(LookingForJson lookingFor) {
        this.lookingFor = lookingFor;
    }

    public LanguageJson getLanguage() {
        return language;
    }

    public void setLanguage(LanguageJson language) {
        this.language = language;
    }

    public Integer getSpotQuantity() {
        return spotQuantity;
    }

    public void setSpotQuantity(Integer spotQuantity) {
        this.spotQuantity = spotQuantity;
    }

    public CreatorType getCreatorType() {
        return creatorType;
    }

    public void setCreatorType(CreatorType creatorType) {
        this.creatorType = creatorType;
    }

    public OfferType getOfferType() {
        return offerType;
    }

    public void setOfferType(OfferType offerType) {
        this.offerType = offerType;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Builds a new Gson on each call; null or empty input gives null, as Gson's fromJson does, and
     * malformed text throws JsonSyntaxException.
     */
    public static FilterJson fromJson(String json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateJsonParser())
                .create();
        return gson.fromJson(json, FilterJson.class);
    }

    /**
     * Uses the same Date adapter as fromJson, so the when field is written in the format fromJson
     * reads.
     */
    public String toJson() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateJsonParser())
                .create();
        return gson.toJson(this);
    }
}
