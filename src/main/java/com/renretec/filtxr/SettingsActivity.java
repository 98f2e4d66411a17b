/*
 * Shows the preference screen and keeps the summaries of the statusBar and notificationControl
 * switches matched to their stored values. While resumed it listens for preference changes; a
 * change to either key broadcasts a notification update, refreshes that summary and, unless the
 * skip checkbox was saved as ticked, shows a dialog. Its positive button opens the system app
 * settings and its neutral button only closes it; both save the skip choice.
 */
package com.renretec.filtxr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Reloaded from the checkBox preference on every change callback, so the stored choice wins
     * over a value set by a listener.
     */
    public boolean skipDialogEnabled = false;

    /**
     * One inflated checkbox is passed to both button listeners, so whichever button is pressed
     * reads its current state.
     */
    private void showSkipDialog(final Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        Log.i("Filter Activity", "hide");

        LayoutInflater inflater = LayoutInflater.from(this);
        // Null parent: the builder attaches the view to the dialog.
        View dialogView = inflater.inflate(R.layout.checkbox, null);

        final CheckBox checkbox = (CheckBox) dialogView.findViewById(R.id.skip);
        builder.setView(dialogView);

        builder.setMessage(R.string.pref_dialog_message)
                .setTitle(R.string.pref_dialog_title);

        builder.setPositiveButton(R.string.pref_dialog_pos, new OpenAppSettingsListener(this, checkbox, context));

        builder.setNeutralButton(R.string.pref_dialog_neg, new CheckBoxDismissListener(this, checkbox));

        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
        getListView().setBackgroundColor(getResources().getColor(R.color.background_color));

        PreferenceManager.getDefaultSharedPreferences(this);

        // Summaries start from stored values, showing the "show" text when a key is unset.
        Preference myPref = findPreference("statusBar");
        boolean enabled = PreferenceStore.getBoolean(getApplicationContext(), "statusBar", true);

        if (enabled) {
            myPref.setSummary(R.string.show);
        } else {
            myPref.setSummary(R.string.transparent);
        }

        myPref = findPreference("notificationControl");
        enabled = PreferenceStore.getBoolean(getApplicationContext(), "notificationControl", true);

        if (enabled) {
            myPref.setSummary(R.string.show);
        } else {
            myPref.setSummary(R.string.transparent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume so a paused screen gets no callbacks and is not
        // left registered.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reloaded first; the dialog listeners write checkBox, so that write also arrives here and
        // only refreshes the flag.
        skipDialogEnabled = PreferenceStore.getBoolean(getApplicationContext(), "checkBox", false);

        if (key.equals("statusBar")) {
            // show() does not block, so the broadcast and summary update run while the dialog is
            // up.
            if (!skipDialogEnabled) {
                // show dialog
                showSkipDialog(this);
            }
            sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE_NOTIFICATION"));
            Preference preference = findPreference("statusBar");
            boolean enabled = PreferenceStore.getBoolean(getApplicationContext(), "statusBar", true);

            if (enabled) {
                preference.setSummary(R.string.show);
            } else {
                preference.setSummary(R.string.transparent);
            }
        }

        // Same steps as for statusBar, applied to the notificationControl key.
        if (key.equals("notificationControl")) {
            if (!skipDialogEnabled) {
                // show dialog
                showSkipDialog(this);
            }
            sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE_NOTIFICATION"));
            Preference preference = findPreference("notificationControl");
            boolean enabled = PreferenceStore.getBoolean(getApplicationContext(), "notificationControl", true);

            if (enabled) {
                preference.setSummary(R.string.show);
            } else {
                preference.setSummary(R.string.transparent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
