/*
 * Reposting under the same notificationId makes the system replace the shown notification rather
 * than add another.
 */
package com.renretec.filtxr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rebuilds and reposts the service notification when the broadcast arrives.
 */
class NotificationReceiver extends BroadcastReceiver {
    final FiltxrService service;

    NotificationReceiver(FiltxrService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context theContext, Intent theIntent) {
        // Passes 1 on every broadcast, whatever the intent holds.
        this.service.notificationManager.notify(this.service.notificationId, this.service.buildNotification(1));
    }
}
