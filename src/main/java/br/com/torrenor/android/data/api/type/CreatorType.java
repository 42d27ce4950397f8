/*
 * Two kinds of invite creator, chosen from a view selection.
 */
package br.com.torrenor.android.data.api.type;

import android.support.annotation.IdRes;

import br.com.torrenor.android.R;

public enum CreatorType {
    USERS,
    BUSINESS;

    /**
     * Maps a selected view id to a value; any id other than R.id.users or R.id.business gives
     * null.
     */
    public static CreatorType getById(@IdRes int id) {
        return id == R.id.users ? USERS : (id == R.id.business ? BUSINESS : null);
    }
}
