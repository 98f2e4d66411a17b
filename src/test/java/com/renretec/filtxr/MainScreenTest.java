/*
 * Drives the main screen through AppHost as a user would and, after each action, checks the
 * controls, the stored preferences, the overlay colour and the notification text together. The
 * helpers route every click and seek-bar release through host.runServices, so intents to
 * FiltxrService are delivered before the assertions. Each test starts from default preferences
 * unless it stores values before launch, and close resets the service's static state.
 */
package com.renretec.filtxr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit makes a new instance for each test, so services and start ids are never shared between
     * tests.
     */
    final AppHost host = new AppHost();
    FilterActivity screen;

    @After
    public void close() {
        host.close();
    }

    FilterActivity launch() throws Exception {
        screen = (FilterActivity) host.launch();
        return screen;
    }

    String level() {
        return ((TextView) screen.findViewById(R.id.filterPercentage)).getText().toString();
    }

    SeekBar seekBar() {
        return (SeekBar) screen.findViewById(R.id.seekBar);
    }

    /** Drags the seek bar to the given level as a touch would. */
    void drag(int progress) throws Exception {
        // Starting tracking before setProgress reproduces a touch; storing waits for
        // onStopTrackingTouch, which release sends.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar()).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar());
        seekBar().setProgress(progress);
    }

    void release() throws Exception {
        shadowOf(seekBar()).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar());
        // The level is stored and the service told on release, so the intents this sends are
        // delivered here.
        host.runServices();
    }

    void tap(int id) throws Exception {
        screen.findViewById(id).performClick();
        host.runServices();
    }

    @Test
    public void launchShowsStoredStateAndStartsTheFilter() throws Exception {
        // Stored before launch so the spinner opens on type 2; the level is left unset to show its
        // default.
        PreferenceStore.putLong(host.app, "filterType", 2L);
        launch();

        assertTrue(((ToggleButton) screen.findViewById(R.id.filterToggle)).isChecked());
        // With nothing stored the filter starts on at 50, and launch writes that 50 back.
        assertEquals("50", level());
        assertEquals(50, seekBar().getProgress());
        assertEquals(50, PreferenceStore.getInt(host.app, "filterProgress", 0));
        assertEquals(2, ((Spinner) screen.findViewById(R.id.filter_spinner)).getSelectedItemPosition());
        assertTrue(host.overlayAttached());
        assertEquals(Color.argb(127, 30, 10, 0), AppHost.overlayColor());
        // The text is the title, four spaces and the level, then a slash and the type's name.
        assertEquals("filtxr    50 / Sleepy", host.notificationText());
    }

    @Test
    public void launchWithTheFilterOffStartsNothing() throws Exception {
        // Stored false before launch, so no service start and no notification follow.
        PreferenceStore.putBoolean(host.app, "filterToggle", false);
        launch();

        assertFalse(((ToggleButton) screen.findViewById(R.id.filterToggle)).isChecked());
        assertNull(FiltxrService.getOverlayView());
        assertNull(host.notification());
    }

    @Test
    public void toggleTurnsTheFilterOffAndOn() throws Exception {
        launch();
        tap(R.id.filterToggle);
        assertFalse(host.overlayAttached());
        assertFalse(PreferenceStore.getBoolean(host.app, "filterToggle", true));
        assertNull(host.notification());

        // Set while off without the touch hooks; switching on must then use level 60, with the
        // default type's colour.
        seekBar().setProgress(60);
        tap(R.id.filterToggle);
        assertTrue(host.overlayAttached());
        assertTrue(PreferenceStore.getBoolean(host.app, "filterToggle", false));
        assertEquals(Color.argb((int) FilterActivity.percentToAlpha(60), 10, 10, 8), AppHost.overlayColor());
    }

    @Test
    public void seekBarDimsLiveWhileOnAndStoresWhenTheTouchEnds() throws Exception {
        launch();
        // Dragging to 70 retints at once, alpha 178, while the stored level stays 50 until
        // release.
        drag(70);
        assertEquals("70", level());
        assertEquals(Color.argb(178, 10, 10, 8), AppHost.overlayColor());
        assertEquals(50, PreferenceStore.getInt(host.app, "filterProgress", 0));

        release();
        assertEquals(70, PreferenceStore.getInt(host.app, "filterProgress", 0));
        assertEquals("filtxr    70 / Comfortable", host.notificationText());
    }

    @Test
    public void seekBarOnlyPreviewsWhileOff() throws Exception {
        launch();
        tap(R.id.filterToggle);
        // While off, the drag changes only the label and creates no overlay.
        drag(20);
        assertEquals("20", level());
        assertNull(FiltxrService.getOverlayView());
        release();
        assertEquals(20, PreferenceStore.getInt(host.app, "filterProgress", 0));
    }

    @Test
    public void plusAndMinusStepOneWithinZeroToNinety() throws Exception {
        launch();
        tap(R.id.increase);
        assertEquals("51", level());
        assertEquals(51, seekBar().getProgress());
        assertEquals(51, PreferenceStore.getInt(host.app, "filterProgress", 0));
        // The overlay follows at once: alpha 130 for 51 against 127 for 50.
        assertEquals(Color.argb(130, 10, 10, 8), AppHost.overlayColor());
        assertEquals("filtxr    51 / Comfortable", host.notificationText());

        tap(R.id.decrease);
        tap(R.id.decrease);
        assertEquals("49", level());

        // The upper bound is stored behind the screen; the tap reads the stored level, so 90 stays
        // 90 instead of 49 becoming 50.
        PreferenceStore.putInt(host.app, "filterProgress", 90);
        tap(R.id.increase);
        assertEquals("90", level());
        assertEquals(90, PreferenceStore.getInt(host.app, "filterProgress", 0));

        // The lower bound behaves the same: 0 minus one stays 0.
        PreferenceStore.putInt(host.app, "filterProgress", 0);
        tap(R.id.decrease);
        assertEquals("0", level());
        assertEquals(0, PreferenceStore.getInt(host.app, "filterProgress", 0));
    }

    @Test
    public void spinnerStoresAndRetintsTheType() throws Exception {
        launch();
        Spinner spinner = (Spinner) screen.findViewById(R.id.filter_spinner);
        // runServices idles the looper first, so the selection's listener runs before intents are
        // delivered.
        spinner.setSelection(3);
        host.runServices();

        assertEquals(3, PreferenceStore.getLong(host.app, "filterType", 0L));
        // Type 3 has its own colour while alpha stays 127 for the unchanged level.
        assertEquals(Color.argb(127, 15, 20, 0), AppHost.overlayColor());
        assertEquals("filtxr    50 / Blue", host.notificationText());
    }

    @Test
    public void menuOpensScheduleSettingsStoreAndAbout() throws Exception {
        launch();
        // Builds the options menu into a RoboMenu so its items exist for clickMenuItem.
        screen.onCreateOptionsMenu(new RoboMenu(screen));

        shadowOf(screen).clickMenuItem(R.id.action_time);
        assertEquals(TimeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.action_preference);
        assertEquals(SettingsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(screen).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens the store page for this package through a market URI.
        assertEquals("market://details?id=com.renretec.filtxr", rate.getDataString());

        shadowOf(screen).clickMenuItem(R.id.action_about);
        // About shows a dialog instead of starting an activity.
        ShadowAlertDialog about = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(screen.getString(R.string.dialog_title), about.getTitle().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
