/*
 * Raises the stored filter strength by one per click and pushes it to the label, the seek bar and
 * the notification broadcast.
 */
package com.renretec.filtxr;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class FilterIncrementListener implements View.OnClickListener {
	final FilterActivity activity;
	final TextView valueView;
	final SeekBar seekBar;

	FilterIncrementListener(FilterActivity activity, TextView valueView, SeekBar seekBar) {
		this.activity = activity;
		this.valueView = valueView;
		this.seekBar = seekBar;
	}
	// process input events
	@Override
	public void onClick(View v) {
		// An unset strength starts at 50, so the first click gives 51.
		int value = PreferenceStore.getInt(this.activity, "filterProgress", 50);

	    // Capped at 90: 89 becomes 90 and 90 stays 90.
	    if (value < 90)
	    	value = value + 1;

		this.valueView.setText(Integer.toString(value));
		PreferenceStore.putInt(this.activity, "filterProgress", value);
		this.seekBar.setProgress(value);
		this.activity.sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE_NOTIFICATION"));
	}
}
