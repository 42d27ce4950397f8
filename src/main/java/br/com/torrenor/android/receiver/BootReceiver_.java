/*
 * Receiver subclass that sends each broadcast to a base-class handler chosen by its action name;
 * boot completion is the one action listed.
 */
package br.com.torrenor.android.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

public final class BootReceiver_
    extends BootReceiver
{
    /**
     * A list is used for the lookup, so a null action from getAction simply fails to match.
     */
    private final static List<String> ACTIONS_BOOT_COMPLETED_ACTION = Arrays.asList(Intent.ACTION_BOOT_COMPLETED);

    /**
     * Runs the parent's onReceive, then hands a boot-completed broadcast to bootCompletedAction.
     * Other actions are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTIONS_BOOT_COMPLETED_ACTION.contains(action)) {
            this.bootCompletedAction(context, intent);
            return ;
        }
    }

    private void init_(Context context) {
    }

}
