/*
 * Maps the eleven activity categories to and from the positions of a multi-choice list:
 * listStringValues builds the labels, getActivitiesBoolean builds the checked flags, and
 * getByIndex and addByIndex turn selected positions back into values. All of them share one
 * ordering, positions 0 to 10 in declaration order, so index i in every array names the i-th
 * constant and ordinal() equals that position. Adding, removing or reordering a constant means
 * updating every hard-coded array, size and switch together.
 */
package br.com.torrenor.android.data.api.type;

import android.content.Context;

import br.com.torrenor.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Declaration order matters: getActivitiesInteger uses ordinal(), which must match the positions
 * used by getByIndex and the arrays.
 */
public enum ActivityJson {
    GASTRONOMY,
    ART_AND_CULTURE,
    FASHION_AND_DECORATION,
    TRAVEL,
    SOCCER,
    BEER,
    WINE,
    RUN,
    SPORTS,
    CARS,
    OTHERS;

    /**
     * Labels are looked up through the context's resources on each call, in constant order; OTHERS
     * uses the ATEXT_LANGUAGE_OTHERS resource.
     */
    public static CharSequence[] listStringValues(Context context) {
        CharSequence[] charSequences = new CharSequence[11];

        charSequences[0] = context.getString(R.string.ATEXT_ACTIVITY_GASTRONOMY);
        charSequences[1] = context.getString(R.string.ATEXT_ACTIVITY_ART_AND_CULTURE);
        charSequences[2] = context.getString(R.string.ATEXT_ACTIVITY_FASHION_AND_DECORATION);
        charSequences[3] = context.getString(R.string.ATEXT_ACTIVITY_TRAVEL);
        charSequences[4] = context.getString(R.string.ATEXT_ACTIVITY_SOCCER);
        charSequences[5] = context.getString(R.string.ATEXT_ACTIVITY_BEER);
        charSequences[6] = context.getString(R.string.ATEXT_ACTIVITY_WINE);
        charSequences[7] = context.getString(R.string.ATEXT_ACTIVITY_RUN);
        charSequences[8] = context.getString(R.string.ATEXT_ACTIVITY_SPORTS);
        charSequences[9] = context.getString(R.string.ATEXT_ACTIVITY_CARS);
        charSequences[10] = context.getString(R.string.ATEXT_LANGUAGE_OTHERS);

        return charSequences;
    }

    /**
     * One flag per constant, true where the list contains it; a null list gives eleven false
     * values, and duplicates make no difference. For [WINE, CARS] only indexes 6 and 9 are true.
     */
    public static boolean[] getActivitiesBoolean(List<ActivityJson> activities) {

        if (activities == null) {
            activities = new ArrayList<>();
        }

        boolean[] result = new boolean[11];
        result[0] = activities.contains(GASTRONOMY);
        result[1] = activities.contains(ART_AND_CULTURE);
        result[2] = activities.contains(FASHION_AND_DECORATION);
        result[3] = activities.contains(TRAVEL);
        result[4] = activities.contains(SOCCER);
        result[5] = activities.contains(BEER);
        result[6] = activities.contains(WINE);
        result[7] = activities.contains(RUN);
        result[8] = activities.contains(SPORTS);
        result[9] = activities.contains(CARS);
        result[10] = activities.contains(OTHERS);

        return result;
    }

    /**
     * Inverse of the position ordering; any index not matched by a case, including 10, negatives
     * and large values, falls through to OTHERS, so getByIndex(42) returns OTHERS.
     */
    public static ActivityJson getByIndex(int index) {
        switch (index) {
            case 0:
                return GASTRONOMY;
            case 1:
                return ART_AND_CULTURE;
            case 2:
                return FASHION_AND_DECORATION;
            case 3:
                return TRAVEL;
            case 4:
                return SOCCER;
            case 5:
                return BEER;
            case 6:
                return WINE;
            case 7:
                return RUN;
            case 8:
                return SPORTS;
            case 9:
                return CARS;
            default:
                return OTHERS;
        }
    }

    /**
     * Joins the localized labels with ", " and cuts the final separator; null or empty input
     * returns "". For [BEER, RUN] the builder holds "<beer>, <run>, " and its last two characters
     * are removed. Duplicates repeat.
     */
    public static String toString(Context context, List<ActivityJson> activitiesList) {

        String activitiesString = "";

        if (activitiesList != null && !activitiesList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();

            for (ActivityJson activity : activitiesList) {
                stringBuilder.append(activity.toString(context)).append(", ");
            }

            activitiesString = stringBuilder.toString().substring(0, stringBuilder.length() - 2);
        }

        return activitiesString;
    }

    /**
     * Per-constant label lookup used by the static toString; the default branch is not reached
     * while every constant has a case.
     */
    private String toString(Context context) {
        switch (this) {
            case GASTRONOMY:
                return context.getString(R.string.ATEXT_ACTIVITY_GASTRONOMY);

            case ART_AND_CULTURE:
                return context.getString(R.string.ATEXT_ACTIVITY_ART_AND_CULTURE);

            case FASHION_AND_DECORATION:
                return context.getString(R.string.ATEXT_ACTIVITY_FASHION_AND_DECORATION);

            case TRAVEL:
                return context.getString(R.string.ATEXT_ACTIVITY_TRAVEL);

            case SOCCER:
                return context.getString(R.string.ATEXT_ACTIVITY_SOCCER);

            case BEER:
                return context.getString(R.string.ATEXT_ACTIVITY_BEER);

            case WINE:
                return context.getString(R.string.ATEXT_ACTIVITY_WINE);

            case RUN:
                return context.getString(R.string.ATEXT_ACTIVITY_RUN);

            case SPORTS:
                return context.getString(R.string.ATEXT_ACTIVITY_SPORTS);

            case CARS:
                return context.getString(R.string.ATEXT_ACTIVITY_CARS);

            case OTHERS:
                return context.getString(R.string.ATEXT_LANGUAGE_OTHERS);

            default:
                return null;
        }
    }

    /**
     * Appends the constant for each selected position to the caller's list, without clearing it or
     * removing duplicates; the list must be non-null and modifiable.
     */
    public static void addByIndex(Integer[] selected, List<ActivityJson> activitiesList) {
        for (Integer anIndex : selected) {
            activitiesList.add(ActivityJson.getByIndex(anIndex));
        }
    }

    /**
     * Gives the positions of the listed activities in list order, the form addByIndex reads back;
     * null gives an empty array. Because ordinal() equals the position, [CARS, GASTRONOMY] gives
     * {9, 0}.
     */
    public static Integer[] getActivitiesInteger(List<ActivityJson> activities) {
        if (activities == null) {
            activities = new ArrayList<>();
        }

        List<Integer> ordinalList = new ArrayList<>();

        for (ActivityJson activity : activities) {
            ordinalList.add(activity.ordinal());
        }

        return ordinalList.toArray(new Integer[ordinalList.size()]);
    }

}
