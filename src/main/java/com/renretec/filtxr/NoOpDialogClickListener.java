/*
 * Dialog button handler that does nothing, so a click only dismisses the dialog.
 */
package com.renretec.filtxr;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final FilterActivity activity;

	NoOpDialogClickListener(FilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Noop
	}
}
