/*
 * Holds one invite's data (creator, schedule, place, requirements, participants, offer details and
 * per-user flags) and converts itself to and from JSON with Gson, using DateJsonParser for Date
 * fields. Besides plain accessors, it formats the language list for display and checks whether a
 * user id is among the participants. lookingFor and languages start as empty lists, while
 * participants and the other object fields start null until they are set or read from JSON. Both
 * JSON methods build a new Gson on each call with the same adapter, so both directions use one
 * date format.
 */
package br.com.torrenor.android.data.api.type;

import android.content.Context;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.json.DateJsonParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * InviteJson [De/]Serializer with GSON (Java -> Json and Reverse)<br>
 *
 */
public class InviteJson implements Serializable, Notifiable {

    /**
     * Boxed, so a newly built invite has a null id.
     */
    private Long id;
    private UserJson creator;
    private String title;
    private Date when;
    private TypeJson type;
    private InterestJson interest;
    /**
     * Starts empty both when created with new and when Gson builds it through the implicit
     * no-argument constructor; an explicit JSON null or setLookingFor(List) can still make it
     * null.
     */
    private List<LookingForJson> lookingFor = new ArrayList<>();
    /**
     * Same default as lookingFor; getLanguagesString treats null and empty alike.
     */
    private List<LanguageJson> languages = new ArrayList<>();
    /**
     * Long here, while FilterJson uses Integer for its field of the same name.
     */
    private Long spotQuantity;
    private PlaceJson place;
    private Date creationDate;
    private String timeZone;
    /**
     * No initializer, so it stays null until set; isConfirmedParticipant iterates it directly.
     */
    private List<UserJson> participants;
    private InviteStatus status;
    /**
     * A stored flag, separate from the participants list that isConfirmedParticipant searches.
     */
    private boolean participating;
    private boolean rejectedNearby;
    private boolean nearby;
    private boolean businessInvite;
    private OfferType offerType;
    private String offerValue;
    private String offerDescription;
    /**
     * Primitive, so a key missing from the JSON leaves 0 here and false in the flags below.
     */
    private int favoritedCount;
    private boolean favoritedByUser;
    private boolean watchingCreator;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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

    public List<LookingForJson> getLookingFor() {
        return lookingFor;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through here; null is
     * accepted.
     */
    public void setLookingFor(List<LookingForJson> lookingFor) {
        this.lookingFor = lookingFor;
    }

    /**
     * Replaces the contents with exactly one value, creating the list first if it is null. It
     * clears in place, so a list passed earlier to setLookingFor(List) is emptied too. Prior [A,
     * B] with argument C gives [C], and a null argument gives a one-element list holding null.
     */
    public void setLookingFor(LookingForJson lookingFor) {
        if (this.lookingFor == null) {
            this.lookingFor = new ArrayList<>();
        }

        this.lookingFor.clear();
        this.lookingFor.add(lookingFor);
    }

    public List<LanguageJson> getLanguages() {
        return languages;
    }

    public void setLanguages(List<LanguageJson> languages) {
        this.languages = languages;
    }

    public Long getSpotQuantity() {
        return spotQuantity;
    }

    public void setSpotQuantity(Long spotQuantity) {
        this.spotQuantity = spotQuantity;
    }

    public PlaceJson getPlace() {
        return place;
    }

    public void setPlace(PlaceJson place) {
        this.place = place;
    }

    public UserJson getCreator() {
        return creator;
    }

    public void setCreator(UserJson creator) {
        this.creator = creator;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Returns localized language names joined by ", ". A null or empty list gives the
     * undefined-field text. Null entries are skipped, so [ENGLISH, null, FRENCH] gives two names,
     * and a list of nulls only gives the undefined-field text too.
     */
    public String getLanguagesString(Context context) {
        String langString = context.getString(R.string.ATEXT_UNDEFINED_FIELD);

        if (getLanguages() != null && !getLanguages().isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();

            for (LanguageJson item : getLanguages()) {
                if (item != null) {
                    switch (item) {
                        case PORTUGUESE:
                            stringBuilder.append(context.getString(R.string.ATEXT_LANGUAGE_PORTUGUESE));
                            break;

                        case ENGLISH:
                            stringBuilder.append(context.getString(R.string.ATEXT_LANGUAGE_ENGLISH));
                            break;

                        case FRENCH:
                            stringBuilder.append(context.getString(R.string.ATEXT_LANGUAGE_FRENCH));
                            break;

                        case GERMAN:
                            stringBuilder.append(context.getString(R.string.ATEXT_LANGUAGE_GERMAN));
                            break;

                        case CHINESE:
                            stringBuilder.append(context.getString(R.string.ATEXT_LANGUAGE_MANDARIN));
                            break;

                        case SPANISH:
                            stringBuilder.append(context.getString(R.string.ATEXT_LANGUAGE_SPANISH));
                            break;

                        case ITALIAN:
                            stringBuilder.append(context.getString(R.string.ATEXT_LANGUAGE_ITALIAN));
                            break;

                        case OTHER:
                            stringBuilder.append(context.getString(R.string.ATEXT_LANGUAGE_OTHERS));
                            break;
                    }

                    // The separator follows every non-null entry, the last one included; it is
                    // trimmed once, after the loop.
                    stringBuilder.append(", ");
                }
            }

            // Needed when every entry was null: the builder is then empty, and substring(0, -2)
            // would throw.
            if (stringBuilder.length() > 0) {
                // Cuts the trailing ", "; for [PORTUGUESE, ITALIAN] the builder ends in
                // "<italian>, " and its last two characters are removed.
                langString = stringBuilder.toString().substring(0, stringBuilder.length() - 2);
            }
        }

        return langString;
    }

    public List<UserJson> getParticipants() {
        return participants;
    }

    public void setParticipants(List<UserJson> participants) {
        this.participants = participants;
    }

    public InviteStatus getStatus() {
        return status;
    }

    public void setStatus(InviteStatus status) {
        this.status = status;
    }

    public boolean isParticipating() {
        return participating;
    }

    /**
     * Scans participants for a matching id, comparing as primitive long, and returns false for an
     * empty list. Requires participants and each participant's getId() to be non-null, otherwise a
     * NullPointerException is thrown. The participating flag plays no part.
     */
    public boolean isConfirmedParticipant(long userId) {
        for (UserJson user : participants) {
            if (user.getId().longValue() == userId) {
                return true;
            }
        }
        return false;
    }

    public void setParticipating(boolean participating) {
        this.participating = participating;
    }

    public boolean isRejectedNearby() {
        return rejectedNearby;
    }

    public void setRejectedNearby(boolean rejectedNearby) {
        this.rejectedNearby = rejectedNearby;
    }

    public boolean isNearby() {
        return nearby;
    }

    public void setNearby(boolean nearby) {
        this.nearby = nearby;
    }

    public boolean isBusinessInvite() {
        return businessInvite;
    }

    public void setBusinessInvite(boolean businessInvite) {
        this.businessInvite = businessInvite;
    }

    public OfferType getOfferType() {
        return offerType;
    }

    public void setOfferType(OfferType offerType) {
        this.offerType = offerType;
    }

    public String getOfferValue() {
        return offerValue;
    }

    public void setOfferValue(String offerValue) {
        this.offerValue = offerValue;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public int getFavoritedCount() {
        return favoritedCount;
    }

    public void setFavoritedCount(int favoritedCount) {
        this.favoritedCount = favoritedCount;
    }

    public boolean isFavoritedByUser() {
        return favoritedByUser;
    }

    public void setFavoritedByUser(boolean favoritedByUser) {
        this.favoritedByUser = favoritedByUser;
    }

    public boolean isWatchingCreator() {
        return watchingCreator;
    }

    public void setWatchingCreator(boolean watchingCreator) {
        this.watchingCreator = watchingCreator;
    }

    /**
     * Builds a new Gson on each call, with DateJsonParser for when and creationDate; as Gson does
     * by default, null fields are left out, and nested types get Gson's default handling.
     */
    public String toJson() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateJsonParser())
                .create();
        return gson.toJson(this);
    }

    /**
     * Same adapter as toJson; null or empty input gives null, and malformed JSON throws
     * JsonSyntaxException. Keys absent from the JSON keep the field initializers, so lookingFor
     * and languages stay empty lists.
     */
    public static InviteJson fromJson(String json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateJsonParser())
                .create();
        return gson.fromJson(json, InviteJson.class);
    }
}
