/*
 * Wraps the default SharedPreferences with typed getters and setters, reads system bar heights
 * from platform resources, and arms the daily refresh alarm. Every setter commits at once, so a
 * read straight after a put, as the tests do, sees the new value. handleBoot ties these together
 * after a reboot: it reads the "activate" and "filterToggle" flags and either re-arms the alarm
 * through refreshAlarms or restarts the filter service with the stored level.
 */
package com.renretec.filtxr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * Values shared by the screens, the service and the receivers, all kept in the app's default
 * SharedPreferences, which the settings screen writes too.
 */
public class PreferenceStore {

    /**
     * Looked up on every call rather than cached, so any Context of the app reaches the same
     * default file.
     */
    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // commit writes synchronously, unlike apply; its boolean result is dropped.
        preferences(context).edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        preferences(context).edit().putLong(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).commit();
    }

    public static int getStatusBarHeight(Context context) {
        return getPlatformDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getPlatformDimension(context, "navigation_bar_height");
    }

    /**
     * A platform dimension in pixels, or 0 where the platform has none of that name.
     */
    private static int getPlatformDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier yields 0 when no resource matches, so the id test picks the fallback.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean supportsExactAlarms() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * For example 7 and 5 give "07:05".
     */
    public static String formatTime(int hourOfDay, int minute) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
    }

    /**
     * FilterActivity.scheduleAlarms sets each alarm once, for its next time, so a daily alarm from
     * the next midnight on has AlarmReceiver set them again each day.
     */
    public static void refreshAlarms(Context context) {
        Calendar midnight = Calendar.getInstance();
        // Adding a day before zeroing the fields gives the coming midnight: at 22:40 on the 3rd
        // this yields 00:00 on the 4th, never the midnight already passed.
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        // Request code 0 and flags 0 with an equal intent give back the same PendingIntent, so a
        // later call replaces this alarm instead of adding a second one.
        PendingIntent refreshIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY, refreshIntent);
    }

    /**
     * A reboot clears the alarms and the overlay: the daily alarm is set again where the schedule
     * is on, and a filter that was on is started again as FilterActivity.onCreate starts it.
     */
    public static void handleBoot(Context context) {
        // Both keys default to false, so with nothing stored nothing happens at boot.
        if (getBoolean(context, "activate", false)) {
            refreshAlarms(context);
        }
        if (getBoolean(context, "filterToggle", false)) {
            Intent serviceIntent = new Intent("com.renretec.filtxr.FOREGROUND");
            serviceIntent.setClass(context, FiltxrService.class);
            // The level defaults to 50 and travels as the "dim" alpha, the same extra the
            // schedule's start alarm carries.
            serviceIntent.putExtra("dim", FilterActivity.percentToAlpha(getInt(context, "filterProgress", 50)));
            context.startService(serviceIntent);
        }
    }
}
