/*
 * Instances come only from getInstance_, because the constructor is private. Each records its
 * context and runs an empty init_, and rebind runs init_ again after swapping the context.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;

public final class OpeningPagerAdapter_
    extends OpeningPagerAdapter
{

    private Context context_;

    private OpeningPagerAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static OpeningPagerAdapter_ getInstance_(Context context) {
        return new OpeningPagerAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
