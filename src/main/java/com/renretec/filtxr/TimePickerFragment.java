package com.renretec.filtxr;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // The picker opens at the current time, not the saved one.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Any new time turns the schedule off; the toggle shows off after the refresh and must be
        // switched on again.
        PreferenceStore.putBoolean(getActivity(), "activate", false);
        // With the schedule off, this cancels the alarms that were set.
        FilterActivity.scheduleAlarms(getActivity());
        // The slot is read when the time is set, so it follows the last picker opened.
        PreferenceStore.putInt(getActivity(), Integer.toString(TimeActivity.getPickerTarget()) + ".hourOfDay", hourOfDay);
        PreferenceStore.putInt(getActivity(), Integer.toString(TimeActivity.getPickerTarget()) + ".minute", minute);
        // Static call: it needs a TimeActivity to have set its views.
        TimeActivity.refreshTimeLabels(getActivity());
    }
}
