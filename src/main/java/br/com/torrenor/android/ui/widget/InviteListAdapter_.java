/*
 * Instances come only from getInstance_, because the constructor is private. Each one stores its
 * context and runs an empty init_ hook, and rebind runs that hook again with a new context.
 */
package br.com.torrenor.android.ui.widget;

import android.content.Context;

public final class InviteListAdapter_
    extends InviteListAdapter
{

    private Context context_;

    private InviteListAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static InviteListAdapter_ getInstance_(Context context) {
        return new InviteListAdapter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
