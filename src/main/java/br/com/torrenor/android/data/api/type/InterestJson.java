/*
 * Three interest kinds, each tied both to a localized label and to a view id, so a selection
 * control and the enum convert either way through getById and getId.
 */
package br.com.torrenor.android.data.api.type;

import android.content.Context;
import android.support.annotation.IdRes;

import br.com.torrenor.android.R;

public enum InterestJson {
    MAKE_FRIENDS,
    DATING,
    NETWORKING;

    /**
     * Same mapping as toString(Context), except that the default branch returns null here and ""
     * there.
     */
    public String getString(Context context) {
        switch (this) {
            case MAKE_FRIENDS:
                return context.getString(R.string.ATEXT_MAKE_FRIENDS);
            case DATING:
                return context.getString(R.string.ATEXT_DATING);
            case NETWORKING:
                return context.getString(R.string.ATEXT_NETWORKING);
            default:
                return null;
        }
    }

    /**
     * Inverse of getId; an id that matches none of the three views gives null.
     */
    public static InterestJson getById(@IdRes int id) {
        return id == R.id.make_friends ? MAKE_FRIENDS : (id == R.id.dating ? DATING :
                (id == R.id.networking ? NETWORKING : null));
    }

    /**
     * Returns 0, which is not a resource id, only when a constant has no case above.
     */
    public int getId() {
        switch (this) {
            case MAKE_FRIENDS:
                return R.id.make_friends;
            case DATING:
                return R.id.dating;
            case NETWORKING:
                return R.id.networking;
        }
        return 0;
    }

    public String toString(Context context) {
        switch (this) {
            case MAKE_FRIENDS:
                return context.getString(R.string.ATEXT_MAKE_FRIENDS);
            case DATING:
                return context.getString(R.string.ATEXT_DATING);
            case NETWORKING:
                return context.getString(R.string.ATEXT_NETWORKING);
            default:
                return "";
        }
    }
}
