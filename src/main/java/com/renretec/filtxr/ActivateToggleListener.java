/*
 * Saves the schedule switch from TimeActivity's static toggle under "activate" and reschedules
 * alarms with the new state; when switching on it also calls refreshAlarms after scheduling.
 */
package com.renretec.filtxr;

import android.view.View;

class ActivateToggleListener implements View.OnClickListener {
    final TimeActivity activity;

    ActivateToggleListener(TimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reads the static field, so TimeActivity.onCreate must have run first.
        if (TimeActivity.activateToggle.isChecked()) {
            PreferenceStore.putBoolean(this.activity.getApplicationContext(), "activate", true);

            FilterActivity.scheduleAlarms(this.activity);
            PreferenceStore.refreshAlarms(this.activity.getApplicationContext());
        }else {
            PreferenceStore.putBoolean(this.activity.getApplicationContext(), "activate", false);
            FilterActivity.scheduleAlarms(this.activity);
        }
    }
}
