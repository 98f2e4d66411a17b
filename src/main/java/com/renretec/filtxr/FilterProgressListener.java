/*
 * Shows each seek bar move in the percentage label and, while the activity's activeState is 1,
 * applies the matching dim at once; saving and the notification broadcast wait until the drag
 * ends.
 */
package com.renretec.filtxr;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

class FilterProgressListener implements SeekBar.OnSeekBarChangeListener{
	final FilterActivity activity;
	int progress;

	FilterProgressListener(FilterActivity activity) {
		this.activity = activity;
		this.progress = 0;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
		this.progress = progressValue;
		TextView percentageText = (TextView) this.activity.findViewById(R.id.filterPercentage);
		percentageText.setText(Integer.toString(this.progress));
		// Converted by FilterActivity.percentToAlpha on every change, even when it is not applied.
		float filterLevel = FilterActivity.percentToAlpha(this.progress);

        // Any other activeState only updates the label.
        if (this.activity.activeState == 1) {
			this.activity.applyDim(filterLevel);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Noop
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		PreferenceStore.putInt(this.activity, "filterProgress", this.progress);
		this.activity.sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE_NOTIFICATION"));
	}
}
