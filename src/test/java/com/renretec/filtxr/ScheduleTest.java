/*
 * Tests the daily schedule end to end. Times picked on TimeActivity are stored under "0." and "1."
 * keys, and switching the schedule on arms a start alarm for FiltxrService, an end alarm for
 * AlarmService and a daily alarm for AlarmReceiver. Firing those alarms through Robolectric's
 * AlarmManager shadow turns the filter on and off. Alarms are told apart by the component of each
 * PendingIntent's saved intent, and hours are read in the default time zone.
 */
package com.renretec.filtxr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    final AppHost host = new AppHost();
    TimeActivity schedule;

    @After
    public void close() {
        host.close();
    }

    List<ScheduledAlarm> alarms() {
        // A fresh list of what is still scheduled; cancelled alarms drop out of it.
        return shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The scheduled alarm whose intent goes to the given component, or null. */
    ScheduledAlarm alarmFor(Class<?> component) {
        for (ScheduledAlarm alarm : alarms()) {
            // Matching is by class name, and the first match is returned.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(component.getName())) {
                return alarm;
            }
        }
        return null;
    }

    void fire(ScheduledAlarm alarm) throws Exception {
        // fireAlarm sends the PendingIntent; runServices then delivers any service start it
        // caused.
        shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        host.runServices();
    }

    void pick(int button, int hourOfDay, int minute) {
        schedule.findViewById(button).performClick();
        // The picker is shown through posted work, so the looper is idled before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime followed by the positive button mimics a user's choice; its listener runs on
        // the next idle.
        picker.updateTime(hourOfDay, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void openScheduleAndSwitchItOn() {
        schedule = Robolectric.buildActivity(TimeActivity.class).setup().get();
        // Start 07:05 and end 08:30 give the hours 7 and 8 that the alarm tests check.
        pick(R.id.start_time, 7, 5);
        pick(R.id.end_time, 8, 30);
        // The click toggles the schedule, which is off here, so it switches it on.
        schedule.findViewById(R.id.activate).performClick();
    }

    @Test
    public void pickedTimesAreStoredShownAndSwitchTheScheduleOff() {
        openScheduleAndSwitchItOn();
        // Changing a time while on switches the schedule off and cancels both alarms, so new times
        // must be activated again.
        pick(R.id.start_time, 9, 15);

        assertEquals("09:15", ((Button) schedule.findViewById(R.id.start_time)).getText().toString());
        assertEquals(9, PreferenceStore.getInt(host.app, "0.hourOfDay", -1));
        assertEquals(15, PreferenceStore.getInt(host.app, "0.minute", -1));
        assertFalse(PreferenceStore.getBoolean(host.app, "activate", true));
        assertFalse(TimeActivity.activateToggle.isChecked());
        assertNull(alarmFor(FiltxrService.class));
        assertNull(alarmFor(AlarmService.class));

        assertEquals("08:30", ((Button) schedule.findViewById(R.id.end_time)).getText().toString());
        assertEquals(8, PreferenceStore.getInt(host.app, "1.hourOfDay", -1));
    }

    @Test
    public void activateSetsTheDaysAlarmsAndOffCancelsThem() throws Exception {
        PreferenceStore.putInt(host.app, "filterProgress", 40);
        openScheduleAndSwitchItOn();

        assertTrue(PreferenceStore.getBoolean(host.app, "activate", false));
        ScheduledAlarm start = alarmFor(FiltxrService.class);
        Intent startIntent = shadowOf(start.operation).getSavedIntent();
        assertEquals("com.renretec.filtxr.FOREGROUND", startIntent.getAction());
        // The start alarm carries the alpha for the level stored when it was armed, 40.
        assertEquals(FilterActivity.percentToAlpha(40), startIntent.getFloatExtra("dim", 0f), 0f);
        assertEquals(7, hourOf(start.triggerAtTime));
        assertEquals(8, hourOf(alarmFor(AlarmService.class).triggerAtTime));
        ScheduledAlarm daily = alarmFor(AlarmReceiver.class);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        // The daily alarm is set for the coming midnight, strictly in the future.
        assertEquals(0, hourOf(daily.triggerAtTime));
        assertTrue(daily.triggerAtTime > System.currentTimeMillis());

        // Switching off cancels the start and end alarms; the daily alarm is not checked here.
        schedule.findViewById(R.id.activate).performClick();
        assertFalse(PreferenceStore.getBoolean(host.app, "activate", true));
        assertNull(alarmFor(FiltxrService.class));
        assertNull(alarmFor(AlarmService.class));
    }

    @Test
    public void timesAlreadyPastTodayAreSetForTomorrow() {
        schedule = Robolectric.buildActivity(TimeActivity.class).setup().get();
        // Whatever the stored times default to, both alarms must trigger after now.
        schedule.findViewById(R.id.activate).performClick();

        long now = System.currentTimeMillis();
        assertTrue(alarmFor(FiltxrService.class).triggerAtTime > now);
        assertTrue(alarmFor(AlarmService.class).triggerAtTime > now);
    }

    static int hourOf(long millis) {
        // Default time zone, the same one Calendar.getInstance uses in
        // PreferenceStore.refreshAlarms.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(java.util.Calendar.HOUR_OF_DAY);
    }

    @Test
    public void alarmsTurnTheFilterOnAndOffAndReArmTheDay() throws Exception {
        // Off beforehand, so the overlay can only come from the start alarm.
        PreferenceStore.putBoolean(host.app, "filterToggle", false);
        openScheduleAndSwitchItOn();

        fire(alarmFor(FiltxrService.class));
        assertTrue(host.overlayAttached());
        assertTrue(PreferenceStore.getBoolean(host.app, "filterToggle", false));

        fire(alarmFor(AlarmService.class));
        assertNull(FiltxrService.getOverlayView());
        assertFalse(PreferenceStore.getBoolean(host.app, "filterToggle", true));
        assertNull(host.notification());
        assertNull(alarmFor(FiltxrService.class));

        // Once the end alarm has fired no start alarm is left; firing the daily alarm arms the
        // day's start and end again.
        fire(alarmFor(AlarmReceiver.class));
        assertTrue(alarmFor(FiltxrService.class) != null);
        assertTrue(alarmFor(AlarmService.class) != null);
    }

    @Test
    public void bootReArmsTheAlarmsAndBringsBackTheFilter() throws Exception {
        PreferenceStore.putBoolean(host.app, "activate", true);
        PreferenceStore.putBoolean(host.app, "filterToggle", true);
        PreferenceStore.putInt(host.app, "filterProgress", 30);

        // The boot broadcast is expected to follow handleBoot: "activate" re-arms the alarms, and
        // "filterToggle" restarts the service at level 30.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.runServices();

        assertTrue(alarmFor(FiltxrService.class) != null);
        assertTrue(alarmFor(AlarmService.class) != null);
        assertTrue(alarmFor(AlarmReceiver.class) != null);
        assertTrue(host.overlayAttached());
        // The top eight bits of the ARGB colour are its alpha, compared with the alpha for 30.
        assertEquals((int) FilterActivity.percentToAlpha(30), AppHost.overlayColor() >>> 24);
    }
}
