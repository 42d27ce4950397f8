/*
 * Serves the onboarding tour pages, one fragment per image and text pair. Page i gets IMAGE[i] and
 * TEXT[i].
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.torrenor.android.R;
import br.com.torrenor.android.ui.fragment.OpeningItemFragment_;

import org.androidannotations.annotations.EBean;

@EBean
public class OpeningPagerAdapter extends FragmentPagerAdapter {

    /**
     * Parallel to TEXT; each index pairs one image with one caption.
     */
    private static final int[] IMAGE = {
            R.drawable.welcome,
            R.drawable.welcome_2,
            R.drawable.welcome_3
    };

    private static final int[] TEXT = {
            R.string.ATITLE_FIND_INVITE,
            R.string.ATITLE_TOUR_TWO,
            R.string.ATITLE_TOUR_THREE
    };

    public OpeningPagerAdapter(Context context) {
        super(((FragmentActivity) context).getSupportFragmentManager());
    }

    @Override
    public Fragment getItem(int i) {
        return OpeningItemFragment_.builder().imageContent(IMAGE[i]).textContent(TEXT[i]).build();
    }


    @Override
    public int getCount() {
        // The page count comes from IMAGE, so TEXT must have at least as many entries or getItem
        // throws.
        return IMAGE.length;
    }
}
