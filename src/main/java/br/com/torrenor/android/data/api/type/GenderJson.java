/*
 * Gender values with a localized label lookup.
 */
package br.com.torrenor.android.data.api.type;

import android.content.Context;

import br.com.torrenor.android.R;

public enum GenderJson {
    MALE,
    LGBT,
    FEMALE,
    NONE;

    /**
     * Returns the resource text for MALE, LGBT and FEMALE; NONE shares the default branch and
     * yields null, so callers must handle a null label.
     */
    public String toString(Context context) {
        switch (this) {
            case MALE:
                return context.getString(R.string.ATEXT_GENDER_MAN);

            case LGBT:
                return context.getString(R.string.ATEXT_GENDER_LGBT);

            case FEMALE:
                return context.getString(R.string.ATEXT_GENDER_WOMAN);

            case NONE:
            default:
                return null;
        }
    }

}
