/*
 * Neutral button of the settings dialog: stores whether the skip checkbox is ticked under
 * "checkBox", then closes the dialog.
 */
package com.renretec.filtxr;

import android.content.DialogInterface;
import android.widget.CheckBox;

class CheckBoxDismissListener implements DialogInterface.OnClickListener {
	final SettingsActivity settings;
	final CheckBox box;

	CheckBoxDismissListener(SettingsActivity settings, CheckBox box) {
		this.settings = settings;
		this.box = box;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.box.isChecked()) {
			// Only ever set to true here; unticking stores false but leaves this in-memory flag as
			// it was.
			this.settings.skipDialogEnabled = true;
			PreferenceStore.putBoolean(this.settings.getApplicationContext(), "checkBox", true);
		} else {
			PreferenceStore.putBoolean(this.settings.getApplicationContext(), "checkBox", false);
		}
		dialog.dismiss();
	}
}
