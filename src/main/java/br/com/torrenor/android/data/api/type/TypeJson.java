/*
 * Maps meal or outing types to and from the ids of their option views, and to localized labels.
 * The BREAKFAST constant is tied to the brunch view and the brunch label in both directions.
 */
package br.com.torrenor.android.data.api.type;

import android.content.Context;
import android.support.annotation.IdRes;

import br.com.torrenor.android.R;

public enum TypeJson {
    BREAKFAST,
    LUNCH,
    DINNER,
    HAPPY_HOUR;

    /**
     * Ids other than the four type views return null, so callers must handle an unrecognized
     * selection.
     */
    public static TypeJson getById(@IdRes int id) {
        switch (id) {
            case R.id.brunch:
                return TypeJson.BREAKFAST;
            case R.id.lunch:
                return TypeJson.LUNCH;
            case R.id.dinner:
                return TypeJson.DINNER;
            case R.id.happy_hour:
                return TypeJson.HAPPY_HOUR;
            default:
                return null;
        }
    }

    /**
     * Every constant has a case, so the 0 fallback is not reached by the current constants.
     */
    public int getId() {
        switch (this) {
            case BREAKFAST:
                return R.id.brunch;
            case LUNCH:
                return R.id.lunch;
            case DINNER:
                return R.id.dinner;
            case HAPPY_HOUR:
                return R.id.happy_hour;
            default:
                return 0;
        }
    }

    /**
     * The switch has no default. The trailing empty string is returned only for a constant without
     * a case.
     */
    public String toString(Context context) {
        switch (this) {
            case BREAKFAST:
                return context.getString(R.string.ATEXT_INVITE_TYPE_BRUNCH);
            case LUNCH:
                return context.getString(R.string.ATEXT_INVITE_TYPE_LUNCH);
            case DINNER:
                return context.getString(R.string.ATEXT_INVITE_TYPE_DINNER);
            case HAPPY_HOUR:
                return context.getString(R.string.ATEXT_INVITE_TYPE_HAPPY_HOUR);
        }

        return "";
    }
}
