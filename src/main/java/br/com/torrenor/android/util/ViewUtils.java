package br.com.torrenor.android.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Display sizes for laying out views in code.
 */
public class ViewUtils {

    /**
     * Width of the display in pixels.
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Pixels for the given dp on this display.
     */
    public static int getPixelsByDp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
