/*
 * Builds a ChatAdapter for a context and fills its preferences field before calling afterInject,
 * which reads it; rebind repeats both steps with a new context, reloading the stored user.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;

import br.com.torrenor.android.data.AppPrefs_;

public final class ChatAdapter_ extends ChatAdapter {
    private Context context_;

    private ChatAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static ChatAdapter_ getInstance_(Context context) {
        return new ChatAdapter_(context);
    }

    private void init_() {
        prefs = new AppPrefs_(context_);
        afterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
