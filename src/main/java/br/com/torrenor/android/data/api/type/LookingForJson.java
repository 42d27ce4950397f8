/*
 * Maps the "looking for" audience between a view id and a list of audience constants, and renders
 * constants as localized text. A single-group id yields a one-element list. Any other id means
 * every group.
 */
package br.com.torrenor.android.data.api.type;

import android.content.Context;
import android.support.annotation.IdRes;
import android.text.TextUtils;

import br.com.torrenor.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum LookingForJson {
    MAN, WOMEN, LGBT;

    /**
     * Ids other than the three listed, such as an id for "everyone", produce all three constants.
     * Every list comes from Arrays.asList, so callers cannot add or remove elements from it.
     */
    public static List<LookingForJson> getById(@IdRes int id) {
        List<LookingForJson> result;

        switch (id) {
            case R.id.men:
                result = Arrays.asList(MAN);
                break;
            case R.id.women:
                result = Arrays.asList(WOMEN);
                break;
            case R.id.lgbt:
                result = Arrays.asList(LGBT);
                break;
            default:
                result = Arrays.asList(MAN, WOMEN, LGBT);
                break;
        }

        return result;
    }

    /**
     * Each constant has its own case, so the 0 fallback is not reached by the current constants.
     */
    public int getId() {
        switch (this) {
            case MAN:
                return R.id.men;
            case WOMEN:
                return R.id.women;
            case LGBT:
                return R.id.lgbt;
            default:
                return 0;
        }
    }

    public String toString(Context context) {
        switch (this) {
            case MAN:
                return context.getString(R.string.ATEXT_LOOKING_FOR_MEN);
            case WOMEN:
                return context.getString(R.string.ATEXT_LOOKING_FOR_WOMEN);
            case LGBT:
                return context.getString(R.string.ATEXT_LOOKING_FOR_LGBT);
            default:
                return context.getString(R.string.ATEXT_LOOKING_FOR_NEUTRAL);
        }
    }

    /**
     * A null or empty list reads as "all". Otherwise the labels are joined with ", ", so [MAN,
     * LGBT] gives "men label, LGBT label".
     */
    public static String toString(Context context, List<LookingForJson> lookingFor) {
        if (lookingFor == null || lookingFor.isEmpty()) {
            return context.getString(R.string.ATEXT_LOOKING_FOR_ALL);
        } else {
            List<String> result = new ArrayList<>();
            for (LookingForJson looking : lookingFor) {
                result.add(looking.toString(context));
            }

            return TextUtils.join(", ", result);
        }
    }
}
