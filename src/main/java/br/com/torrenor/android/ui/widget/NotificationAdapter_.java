/*
 * Instances come only from getInstance_, since the constructor is private. init_ sets the
 * inherited prefs field to a new AppPrefs_ built on the stored context, and rebind repeats this
 * for a replacement context.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;

import br.com.torrenor.android.data.AppPrefs_;

public final class NotificationAdapter_
    extends NotificationAdapter
{

    private Context context_;

    private NotificationAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static NotificationAdapter_ getInstance_(Context context) {
        return new NotificationAdapter_(context);
    }

    private void init_() {
        prefs = new AppPrefs_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
