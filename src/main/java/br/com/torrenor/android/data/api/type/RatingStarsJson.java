/*
 * Star values in which the ordinal equals the star count: NONE is 0 and FIVE is 5.
 */
package br.com.torrenor.android.data.api.type;

public enum RatingStarsJson {
    NONE, ONE, TWO, THREE, FOUR, FIVE;

    /**
     * Values 1 to 5 map directly. Anything else, such as 0, 6 or -1, becomes NONE.
     */
    public static RatingStarsJson getValue(int value) {
        switch (value) {
            case 1:
                return ONE;
            case 2:
                return TWO;
            case 3:
                return THREE;
            case 4:
                return FOUR;
            case 5:
                return FIVE;
            default:
                return NONE;
        }
    }
}
