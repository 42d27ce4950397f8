/*
 * Creates an InviteCardAdapter and assigns its preferences field, which getView reads to find the
 * current user; rebind replaces that field using a new context.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;

import br.com.torrenor.android.data.AppPrefs_;

public final class InviteCardAdapter_ extends InviteCardAdapter {
    private Context context_;

    private InviteCardAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static InviteCardAdapter_ getInstance_(Context context) {
        return new InviteCardAdapter_(context);
    }

    private void init_() {
        prefs = new AppPrefs_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
