/*
 * Lets the user pick a start and end time and switch the schedule on or off. Its views sit in
 * static fields so TimePickerFragment and ActivateToggleListener can reach them without an
 * instance, which requires onCreate to have run. Times are saved under keys prefixed with an
 * index, 0 for start and 1 for end, as in "0.hourOfDay" and "1.minute".
 */
package com.renretec.filtxr;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ToggleButton;

public class TimeActivity extends FragmentActivity {
    private static android.widget.Button startTimeButton;
    private static android.widget.Button endTimeButton;
    static android.widget.ToggleButton activateToggle;
    private static int START_INDEX = 0;
    private static int END_INDEX = 1;

    /**
     * Shows the saved start and end times and the activation state.
     */
    public static void refreshTimeLabels(Context context) {
        // Unset times read as 0 hours and 0 minutes.
        startTimeButton.setText(PreferenceStore.formatTime(PreferenceStore.getInt(context, Integer.toString(START_INDEX) + ".hourOfDay", 0), PreferenceStore.getInt(context, Integer.toString(START_INDEX) + ".minute", 0)));
        endTimeButton.setText(PreferenceStore.formatTime(PreferenceStore.getInt(context, Integer.toString(END_INDEX) + ".hourOfDay", 0), PreferenceStore.getInt(context, Integer.toString(END_INDEX) + ".minute", 0)));
        activateToggle.setChecked(PreferenceStore.getBoolean(context, "activate", false));
    }

    /**
     * Set by the show methods just before a picker opens and read in onTimeSet, so a single shared
     * target holds at a time.
     */
    public static int pickerTarget = 0;

    public static int getPickerTarget() {
        return pickerTarget;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        startTimeButton = (android.widget.Button) this.findViewById(R.id.start_time);
        endTimeButton = (android.widget.Button) this.findViewById(R.id.end_time);
        activateToggle = (ToggleButton) this.findViewById(R.id.activate);
        refreshTimeLabels(this.getApplicationContext());

        // The listener reads the static toggle assigned just above.
        activateToggle.setOnClickListener(new ActivateToggleListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on start and resume too, so times saved while away show on return.
        refreshTimeLabels(this.getApplicationContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshTimeLabels(this.getApplicationContext());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void showEndTimePickerDialog(View v) {
        // Must be set before showing, since the fragment reads it when the user confirms a time.
        pickerTarget = END_INDEX;
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    public void showStartTimePickerDialog(View v) {
        pickerTarget = START_INDEX;
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }
}
