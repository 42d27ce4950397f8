/*
 * Instances come only from getInstance_, whose constructor is private. Each one records its
 * context and runs an empty init_, and rebind repeats that with another context.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;

public final class MainPagerAdapter_
    extends MainPagerAdapter
{

    private Context context_;

    private MainPagerAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static MainPagerAdapter_ getInstance_(Context context) {
        return new MainPagerAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
