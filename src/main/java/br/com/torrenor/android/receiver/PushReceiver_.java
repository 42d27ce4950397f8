package br.com.torrenor.android.receiver;

import android.content.Context;
import android.content.Intent;

import br.com.torrenor.android.data.AppPrefs_;

public final class PushReceiver_
    extends PushReceiver
{
    /**
     * Injects prefs before delegating, so the parent's onReceive sees them set on every broadcast.
     */
    @Override
    public void onReceive(android.content.Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

    private void init_(Context context) {
        prefs = new AppPrefs_(context);
    }

}
