package br.com.torrenor.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.torrenor.android.service.UserLocationService_;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.ReceiverAction;

/**
 * Broadcast receiver class. This class starts the location service
 * when the device has booted.
 */

@EReceiver
public class BootReceiver extends BroadcastReceiver {

    /**
     * Starts the location service after boot so location posting resumes without the app being
     * opened.
     */
    @ReceiverAction(actions = Intent.ACTION_BOOT_COMPLETED)
    void bootCompletedAction(Context context, Intent intent) {
        context.startService(new Intent(context, UserLocationService_.class));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
