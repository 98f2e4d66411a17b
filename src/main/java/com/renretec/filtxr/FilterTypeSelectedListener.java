/*
 * Overrides the default spinner listener so a filter type choice is saved, announced to the
 * notification, and applied at once with the stored strength when the filter toggle is checked.
 */
package com.renretec.filtxr;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class FilterTypeSelectedListener extends DefaultItemSelectedListener {
	final FilterActivity activity;

	FilterTypeSelectedListener(FilterActivity activity) {
		this.activity = activity;
	}

	/**
	 * Stores the selected filter type and reapplies the dim while the filter is on.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int pos,
			long id) {
		final android.widget.ToggleButton toggleButton = (android.widget.ToggleButton) this.activity.findViewById(R.id.filterToggle);

		// An unset strength defaults to 0 here, not the 50 that the plus and minus buttons use.
		final float filterLevel = FilterActivity.percentToAlpha(PreferenceStore.getInt(this.activity,"filterProgress", 0));

        PreferenceStore.putLong(this.activity, "filterType", parent.getItemIdAtPosition(pos));
		this.activity.sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE_NOTIFICATION"));

        // The toggle's checked state, not a preference, decides whether to dim.
        if (toggleButton.isChecked()) {
			this.activity.applyDim(filterLevel);
		}
	}
	@Override
	public void onNothingSelected(AdapterView parent) {
		// Do nothing.
	}

}
