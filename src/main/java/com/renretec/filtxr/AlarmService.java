/*
 * Relays the end alarm as a STOP start request to FiltxrService and then ends itself; the incoming
 * intent, flags and start id are never read.
 */
package com.renretec.filtxr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the schedule's end alarm: turns the filter off the way the notification's stop button
 * does, then stops itself.
 */
public class AlarmService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent stopIntent = new Intent("com.renretec.filtxr.STOP");
        // setClass makes the intent explicit, so only FiltxrService receives the action.
        stopIntent.setClass(this, FiltxrService.class);
        startService(stopIntent);
        stopSelf();
        return START_NOT_STICKY;
    }
}
