/*
 * Holds a user's account and profile data: identity, Facebook and business flags, photo, birth
 * date, contact details, additional info, invites, rating and favorite or blocked flags. Equality
 * and hashing use only the id, so users loaded separately but sharing an id compare equal in lists
 * and sets. toJson and fromJson both build a Gson with DateJsonParser registered for Date fields.
 * getAdditionalInformation creates the additional info on first access, which alters the object as
 * a side effect.
 */
package br.com.torrenor.android.data.api.type;

import br.com.torrenor.android.R;
import br.com.torrenor.android.data.json.DateJsonParser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class UserJson implements Serializable {

    private Long id;
    private String name;
    private Long age;
    /**
     * The flags are boxed Booleans, so null is distinct from false and can mean the value was
     * never set.
     */
    private Boolean facebookUser;
    private Boolean businessUser;
    private String facebookUid;
    private String photoUrl;
    private String photoHash;
    private Date dateOfBirth;
    private String email;
    private GenderJson gender;
    private String address;
    private AdditionalInfoJson additionalInformation;
    private List<InviteJson> invites;
    private List<InviteJson> participatedInvites;
    private RatingStarsJson stars;
    private String password;
    private Boolean favorited;
    private Boolean blocked;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAge() {
        return age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public Boolean getFacebookUser() {
        return facebookUser;
    }

    public void setFacebookUser(Boolean facebookUser) {
        this.facebookUser = facebookUser;
    }

    public String getFacebookUid() {
        return facebookUid;
    }

    public void setFacebookUid(String facebookUid) {
        this.facebookUid = facebookUid;
    }

    public Boolean getBusinessUser() {
        return businessUser;
    }

    public void setBusinessUser(Boolean businessUser) {
        this.businessUser = businessUser;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Picks the business placeholder when businessUser is true and the settings placeholder
     * otherwise. The field is unboxed, so it must be non-null before this is called.
     */
    public static int getPhotoUrlPlaceholder(UserJson authorUser) {
        if (authorUser.businessUser) {
            return R.drawable.business_user_placeholder;
        }

        return R.drawable.settings_pic_placeholder;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public GenderJson getGender() {
        return gender;
    }

    public void setGender(GenderJson gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Creates and stores an empty AdditionalInfoJson on first access, so this getter never returns
     * null. After the call, toJson includes that empty object.
     */
    public AdditionalInfoJson getAdditionalInformation() {
        if (additionalInformation == null) {
            setAdditionalInformation(new AdditionalInfoJson());
        }

        return additionalInformation;
    }

    public void setAdditionalInformation(AdditionalInfoJson additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public String getPhotoHash() {
        return photoHash;
    }

    public void setPhotoHash(String photoHash) {
        this.photoHash = photoHash;
    }

    /**
     * Compares ids only. Two users with id 5 and different names are equal, and two users whose
     * ids are both null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UserJson userJson = (UserJson) o;

        return id != null ? id.equals(userJson.id) : userJson.id == null;
    }

    /**
     * Matches equals by hashing only the id, with 0 for a null id, so equal users always share a
     * hash.
     */
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public Boolean getFavorited() {
        return favorited;
    }

    public void setFavorited(Boolean favorited) {
        this.favorited = favorited;
    }

    public List<InviteJson> getInvites() {
        return invites;
    }

    public void setInvites(List<InviteJson> invites) {
        this.invites = invites;
    }

    public List<InviteJson> getParticipatedInvites() {
        return participatedInvites;
    }

    public void setParticipatedInvites(List<InviteJson> participatedInvites) {
        this.participatedInvites = participatedInvites;
    }

    public RatingStarsJson getStars() {
        return stars;
    }

    public void setStars(RatingStarsJson stars) {
        this.stars = stars;
    }

    /**
     * Builds a new Gson on every call, registering DateJsonParser for Date fields. Gson writes
     * every non-transient field, nested invites included.
     */
    public String toJson(){
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateJsonParser()).create();
        return gson.toJson(this);
    }

    /**
     * Uses the same Gson setup as toJson, so Date fields are read through DateJsonParser.
     */
    public static UserJson fromJson(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateJsonParser()).create();
        return gson.fromJson(json, UserJson.class);
    }
}
