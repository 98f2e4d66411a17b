package com.renretec.filtxr;

import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Restarts the service in the foreground when a notification preference changes while the filter is on.
 */
class FilterPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final FilterActivity activity;

    FilterPreferenceListener(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){

        // Read once per change; with nothing stored it is false and no service start happens.
        boolean enabled = PreferenceStore.getBoolean(activity.getApplicationContext(), "filterToggle", false);

        // if the pref changes ask the service to change the notification
        if (key.equals("notificationControl")) {
            if(enabled) {
                // The explicit class sends this intent only to FiltxrService.
                Intent i = new Intent("com.renretec.filtxr.FOREGROUND");
                i.setClass(activity.getApplicationContext(), FiltxrService.class);
                activity.startService(i);
            }
        }
        // Same action as for notificationControl; either key restarts the service.
        if (key.equals("statusBar")) {
            if(enabled) {
                Intent i = new Intent("com.renretec.filtxr.FOREGROUND");
                i.setClass(activity.getApplicationContext(), FiltxrService.class);
                activity.startService(i);
            }
        }
    }

}
