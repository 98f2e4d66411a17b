/*
 * Re-arms or cancels the scheduled start and end alarms from stored preferences, then passes the
 * context to PreferenceStore.handleBoot, in that order.
 */
package com.renretec.filtxr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
	FilterActivity.scheduleAlarms(context);
	PreferenceStore.handleBoot(context);
    }
}
