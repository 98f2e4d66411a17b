/*
 * Positive button of the settings dialog: saves the skip checkbox as the neutral button does, then
 * on API levels above Jelly Bean opens the system app details screen for this package.
 */
package com.renretec.filtxr;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.CheckBox;

class OpenAppSettingsListener implements DialogInterface.OnClickListener {
	final SettingsActivity settings;
	final CheckBox box;
	final Context context;

	OpenAppSettingsListener(SettingsActivity settings, CheckBox box, Context context) {
		this.settings = settings;
		this.box = box;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (this.box.isChecked()) {
			this.settings.skipDialogEnabled = true;
			PreferenceStore.putBoolean(this.settings.getApplicationContext(), "checkBox", true);
		} else {
			PreferenceStore.putBoolean(this.settings.getApplicationContext(), "checkBox", false);
		}

		// opens settings if allowed by the version
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Log.i("Filter Activity", "app");
				Intent intent = new Intent();
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// A package: URI naming the app tells the details screen which app to show.
				Uri uri = Uri.fromParts("package", "com.renretec.filtxr", null);
				intent.setData(uri);
				this.context.startActivity(intent);
			} catch(Exception e) {
				Log.e("Filter Activity", "notification");
			}
		}
	}
}
