/*
 * On each broadcast, reloads the filter toggle, seek bar, type spinner and percentage label from
 * preferences so the screen matches the stored state; views are looked up through the activity
 * each time, so its layout must be set.
 */
package com.renretec.filtxr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Pushes shared preferences to the UI.
 */
class FilterUpdateReceiver extends BroadcastReceiver {
    final FilterActivity activity;

    FilterUpdateReceiver(FilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context theContext, Intent theIntent) {
        Log.i("FilterActivity", "update");
        ToggleButton filterToggle = ((ToggleButton) this.activity.findViewById(R.id.filterToggle));
        // Defaults to checked here, while FilterPreferenceListener treats an unset value as off.
        boolean filterToggleValue = PreferenceStore.getBoolean(this.activity.getApplicationContext(), "filterToggle", true);
        filterToggle.setChecked(filterToggleValue);
        SeekBar seekBarView = (SeekBar) this.activity.findViewById(R.id.seekBar);
        int progress = PreferenceStore.getInt(this.activity.getApplicationContext(), "filterProgress", 50);
        // If the seek bar has a change listener, this calls its onProgressChanged when the value
        // differs.
        seekBarView.setProgress(progress);
        Spinner filters = (Spinner) this.activity.findViewById(R.id.filter_spinner);
        long filterTypeValue = PreferenceStore.getLong(this.activity.getApplicationContext(), "filterType", 0L);
        // The stored item id is used as a position.
        filters.setSelection((int) filterTypeValue);
        TextView filterPercentageText = ((TextView) this.activity.findViewById(R.id.filterPercentage));
        filterPercentageText.setText(Integer.toString(progress));
    }
}
