/*
 * Lowers the stored filter strength by one per click and shows the result in the label, the seek
 * bar and, through a broadcast, the notification.
 */
package com.renretec.filtxr;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class FilterDecrementListener implements View.OnClickListener {
	final FilterActivity activity;
	final TextView valueView;
	final SeekBar seekBar;

	FilterDecrementListener(FilterActivity activity, TextView valueView, SeekBar seekBar) {
		this.activity = activity;
		this.valueView = valueView;
		this.seekBar = seekBar;
	}
	
    // process input events
	@Override
	public void onClick(View v) {
		// Read from preferences, not from the seek bar; an unset value means 50.
		int value = PreferenceStore.getInt(this.activity, "filterProgress", 50);

	    // Floored at 0: a stored 0 stays 0, and a stored 1 becomes 0.
	    if (value > 0)
	        value = value - 1;

		this.valueView.setText(Integer.toString(value));
		PreferenceStore.putInt(this.activity, "filterProgress", value);
		this.seekBar.setProgress(value);
		this.activity.sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE_NOTIFICATION"));
	}
}
