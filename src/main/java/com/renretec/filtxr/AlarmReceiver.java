/*
 * Logs each broadcast this receiver gets, then re-arms or cancels the filter's start and end
 * alarms from the stored preferences.
 */
package com.renretec.filtxr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override

    public void onReceive(Context context, Intent intent) {
	Log.i("Filter Activity", "receive broadcast");
	FilterActivity.scheduleAlarms(context);
    }
}
