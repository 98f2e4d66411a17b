/*
 * Shows each seek bar move in the percentage label and broadcasts a notification update every
 * time, but saves the value only when a drag ends.
 */
package com.renretec.filtxr;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

class FilterPreviewSeekBarListener implements SeekBar.OnSeekBarChangeListener{
	final FilterActivity activity;
	/**
	 * Last value seen, kept so onStopTrackingTouch can save it.
	 */
	int progress;

	FilterPreviewSeekBarListener(FilterActivity activity) {
		this.activity = activity;
		this.progress = 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
		this.progress = progressValue;
		TextView percentageText = (TextView) this.activity.findViewById(R.id.filterPercentage);
		percentageText.setText(Integer.toString(this.progress));
		this.activity.sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE_NOTIFICATION"));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Do nothing.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only runs after a touch drag, so programmatic setProgress calls are shown but not saved
		// here.
		PreferenceStore.putInt(this.activity, "filterProgress", this.progress);
	}
}
