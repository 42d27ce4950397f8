/*
 * A Serializable profile payload that bundles one user with that user's favorite and blocked
 * users. Each list is stored by reference and is null until set.
 */
package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.List;

public class ProfileJson implements Serializable {
    private UserJson user;
    /**
     * UserJson equality compares ids only, so contains or remove on these lists matches users by
     * id, not by their other fields.
     */
    private List<UserJson> favoriteUsers;
    private List<UserJson> blockedUsers;

    public UserJson getUser() {
        return user;
    }

    public void setUser(UserJson user) {
        this.user = user;
    }

    public List<UserJson> getFavoriteUsers() {
        return favoriteUsers;
    }

    public void setFavoriteUsers(List<UserJson> favoriteUsers) {
        this.favoriteUsers = favoriteUsers;
    }

    public List<UserJson> getBlockedUsers() {
        return blockedUsers;
    }

    public void setBlockedUsers(List<UserJson> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }
}
