/*
 * Holds a shared Crouton Style for location messages: white text on a light gray background.
 */
package br.com.torrenor.android.util.crouton;

import br.com.torrenor.android.R;

import de.keyboardsurfer.android.widget.crouton.Style;

public class CrushingStyle {

    /**
     * Both colors are passed as resource ids.
     */
    public static final Style LOCATION = new Style.Builder().setBackgroundColor(R.color.light_gray)
                                                                .setTextColor(android.R.color.white)
                                                                .build();
}
