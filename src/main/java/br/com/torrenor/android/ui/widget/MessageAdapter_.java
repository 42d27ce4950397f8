/*
 * Instances come only from getInstance_, because the constructor is private. init_ gives the
 * inherited prefs field an AppPrefs_ built from the stored context, and rebind builds a new one
 * for a different context.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;

import br.com.torrenor.android.data.AppPrefs_;

public final class MessageAdapter_
    extends MessageAdapter
{

    private Context context_;

    private MessageAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static MessageAdapter_ getInstance_(Context context) {
        return new MessageAdapter_(context);
    }

    private void init_() {
        prefs = new AppPrefs_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
