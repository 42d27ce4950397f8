/*
 * Converts language selections between three forms used by a multi-choice picker: the enum
 * constants, integer positions, and parallel arrays of localized labels and checked flags. Every
 * position-based method relies on one shared order, the declaration order PORTUGUESE through
 * OTHER. Under that order, position i in listStringValues, getLanguagesBoolean and getByIndex all
 * refer to the same constant. getLanguagesInteger turns constants into positions through
 * getLanguageIndex, and addByIndex turns positions back through getByIndex. Reordering or
 * inserting constants therefore shifts every label, flag and stored position together.
 */
package br.com.torrenor.android.data.api.type;

import android.content.Context;

import br.com.torrenor.android.R;

import java.util.ArrayList;
import java.util.List;

public enum LanguageJson {
    PORTUGUESE, ENGLISH, FRENCH, GERMAN, CHINESE, SPANISH, ITALIAN, OTHER;

    /**
     * The labels follow declaration order, so entry 4 is the Mandarin label that also serves
     * CHINESE in toString(Context).
     */
    public static CharSequence[] listStringValues(Context context) {
        return new CharSequence[]{context.getString(R.string.ATEXT_LANGUAGE_PORTUGUESE), context.getString(R.string.ATEXT_LANGUAGE_ENGLISH),
                context.getString(R.string.ATEXT_LANGUAGE_FRENCH), context.getString(R.string.ATEXT_LANGUAGE_GERMAN), context.getString(R.string.ATEXT_LANGUAGE_MANDARIN),
                context.getString(R.string.ATEXT_LANGUAGE_SPANISH), context.getString(R.string.ATEXT_LANGUAGE_ITALIAN), context.getString(R.string.ATEXT_LANGUAGE_OTHERS)};
    }

    /**
     * A null list is treated as empty, giving eight false flags. For example, [ENGLISH, OTHER]
     * gives true only at positions 1 and 7.
     */
    public static boolean[] getLanguagesBoolean(List<LanguageJson> languages) {
        if (languages == null) {
            languages = new ArrayList<>();
        }

        return new boolean[]{languages.contains(LanguageJson.PORTUGUESE), languages.contains(LanguageJson.ENGLISH),
                languages.contains(LanguageJson.FRENCH), languages.contains(LanguageJson.GERMAN),
                languages.contains(LanguageJson.CHINESE), languages.contains(LanguageJson.SPANISH),
                languages.contains(LanguageJson.ITALIAN), languages.contains(LanguageJson.OTHER)};
    }

    /**
     * Null entries are skipped and duplicates are kept. For example, [FRENCH, null, ITALIAN] gives
     * [2, 6].
     */
    public static Integer[] getLanguagesInteger(List<LanguageJson> languages) {
        List<Integer> result = new ArrayList<>();

        if (languages == null) {
            languages = new ArrayList<>();
        }

        for (LanguageJson language : languages) {
            if (language != null) {
                result.add(getLanguageIndex(language));
            }
        }

        return result.toArray(new Integer[result.size()]);
    }

    /**
     * Appends to the caller's list without clearing it first, so the list must be non-null and
     * modifiable. Positions outside 0 to 6 come back as OTHER.
     */
    public static void addByIndex(Integer[] indexArray, List<LanguageJson> languages) {
        for (Integer index : indexArray) {
            languages.add(getByIndex(index));
        }
    }

    /**
     * Positions 0 to 6 match declaration order. Any other value, such as 7, 42 or -1, falls to
     * OTHER.
     */
    public static LanguageJson getByIndex(int index) {
        switch (index) {
            case 0:
                return PORTUGUESE;
            case 1:
                return ENGLISH;
            case 2:
                return FRENCH;
            case 3:
                return GERMAN;
            case 4:
                return CHINESE;
            case 5:
                return SPANISH;
            case 6:
                return ITALIAN;
            default:
                return OTHER;
        }
    }

    /**
     * A null or empty list yields the undefined-field text. Otherwise each non-null label is
     * followed by ", ", and the last two characters are cut off, so [ENGLISH, GERMAN] becomes
     * "English label, German label".
     */
    public static String toString(Context context, List<LanguageJson> languagesList) {
        if (languagesList == null || languagesList.isEmpty()) {
            return context.getString(R.string.ATEXT_UNDEFINED_FIELD);
        } else {
            StringBuilder result = new StringBuilder();

            for (LanguageJson language : languagesList) {
                if (language != null) {
                    result.append(language.toString(context)).append(", ");
                }
            }

            return result.toString().substring(0, result.length() - 2);
        }
    }

    public String toString(Context context) {
        switch (this) {
            case PORTUGUESE:
                return context.getString(R.string.ATEXT_LANGUAGE_PORTUGUESE);
            case ENGLISH:
                return context.getString(R.string.ATEXT_LANGUAGE_ENGLISH);
            case FRENCH:
                return context.getString(R.string.ATEXT_LANGUAGE_FRENCH);
            case GERMAN:
                return context.getString(R.string.ATEXT_LANGUAGE_GERMAN);
            case CHINESE:
                return context.getString(R.string.ATEXT_LANGUAGE_MANDARIN);
            case SPANISH:
                return context.getString(R.string.ATEXT_LANGUAGE_SPANISH);
            case ITALIAN:
                return context.getString(R.string.ATEXT_LANGUAGE_ITALIAN);
            case OTHER:
                return context.getString(R.string.ATEXT_LANGUAGE_OTHERS);
            default:
                return null;
        }
    }

    /**
     * A null language shares position 0 with PORTUGUESE. Any other value uses the ordinal, so the
     * result depends on declaration order.
     */
    public static int getLanguageIndex(LanguageJson language) {
        if (language == null) {
            return 0; // default language (PORTUGUESE)
        } else {
            return language.ordinal();
        }
    }
}
