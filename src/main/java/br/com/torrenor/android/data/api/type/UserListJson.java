package br.com.torrenor.android.data.api.type;

import java.io.Serializable;
import java.util.List;

/**
 * A list of users, e.g. the favorite or the blocked ones.
 */
public class UserListJson implements Serializable {

    private List<UserJson> users;

    public List<UserJson> getUsers() {
        return users;
    }
}
