package br.com.torrenor.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.torrenor.android.data.AppPrefs_;
import br.com.torrenor.android.util.NotificationUtils;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class PushReceiver extends BroadcastReceiver {

    @Pref
    AppPrefs_ prefs;

    /**
     * A type of "MESSAGE" in any letter case gets a chat notification; every other type, including
     * a missing one, gets a general push notification.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("MESSAGE".equalsIgnoreCase(intent.getStringExtra("type"))) {
            NotificationUtils.notifyMessage(context, intent.getExtras());
        } else {
            NotificationUtils.notifyGeneralPush(context, intent.getExtras());
        }
    }

}
