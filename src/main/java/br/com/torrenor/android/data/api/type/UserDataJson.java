/*
 * Holds a user together with the access token that comes back alongside it. The constructors build
 * the payload from an existing user or from sign-up fields.
 */
package br.com.torrenor.android.data.api.type;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserDataJson implements Serializable {
    private UserJson user;

    /**
     * Gson reads and writes this field under the JSON key "access_token" instead of the field
     * name.
     */
    @SerializedName("access_token")
    private String accessToken;

    public UserDataJson() {
    }

    public UserDataJson(UserJson user) {
        this.user = user;
    }

    /**
     * Builds a new non-Facebook user from the sign-up fields. The id, photo, birth date and every
     * other user field stay null.
     */
    public UserDataJson(String name, String email, String password, GenderJson genderJson) {
        UserJson newUser = new UserJson();
        newUser.setName(name);
        newUser.setEmail(email);
        newUser.setGender(genderJson);
        newUser.setPassword(password);
        newUser.setFacebookUser(false);

        this.setUser(newUser);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public UserJson getUser() {
        return user;
    }

    public void setUser(UserJson user) {
        this.user = user;
    }
}
