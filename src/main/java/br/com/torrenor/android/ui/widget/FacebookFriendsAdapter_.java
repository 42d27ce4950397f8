/*
 * Creates a FacebookFriendsAdapter, copies the given context into the inherited context field and
 * then calls initAdapter, so the field is set first; rebind repeats both steps with a new context.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;

public final class FacebookFriendsAdapter_ extends FacebookFriendsAdapter {
    private Context context_;

    private FacebookFriendsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static FacebookFriendsAdapter_ getInstance_(Context context) {
        return new FacebookFriendsAdapter_(context);
    }

    private void init_() {
        context = context_;
        initAdapter();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
