/*
 * Exercises the notification's controls by applying its RemoteViews and clicking them, so each
 * control's PendingIntent reaches FiltxrService or the screen through AppHost. Every test starts
 * with the main screen launched and the filter on at default settings. The assertions compare the
 * stored type and level, the overlay and the notification text, and where the screen is still
 * open, check that it follows the same change.
 */
package com.renretec.filtxr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    final AppHost host = new AppHost();
    FilterActivity screen;

    @Before
    public void launch() throws Exception {
        screen = (FilterActivity) host.launch();
    }

    @After
    public void close() {
        host.close();
    }

    int startPauseIcon() {
        // The resource id the start/pause image was made from tells which action the button
        // offers.
        return shadowOf(((ImageView) host.shownNotification().findViewById(R.id.start_pause)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a control of the notification as it is shown, and lets the host deliver its intent. */
    void tap(int id) throws Exception {
        host.shownNotification().findViewById(id).performClick();
        host.runServices();
    }

    long type() {
        return PreferenceStore.getLong(host.app, "filterType", -1L);
    }

    int level() {
        return PreferenceStore.getInt(host.app, "filterProgress", -1);
    }

    @Test
    public void nextOntoBlueRetintsAsTheMainScreenPaintsBlue() throws Exception {
        // Pausing and stopping the screen first shows that the service alone retints, without the
        // activity painting the colour.
        host.launched.pause().stop();
        // Type 2 is stored so that next moves to 3, whose colour matches what the spinner gives
        // for type 3.
        PreferenceStore.putLong(host.app, "filterType", 2L);
        tap(R.id.next);

        assertEquals(3, type());
        assertEquals(Color.argb(127, 15, 20, 0), AppHost.overlayColor());
        assertEquals("filtxr    50 / Blue", host.notificationText());
    }

    @Test
    public void typeWrapsBothWaysAndTheOpenScreenFollows() throws Exception {
        Spinner spinner = (Spinner) screen.findViewById(R.id.filter_spinner);
        // From type 0, previous wraps to 3 and next from 3 wraps back to 0, so there are four
        // types.
        tap(R.id.previous);
        assertEquals(3, type());
        assertEquals(3, spinner.getSelectedItemPosition());
        tap(R.id.next);
        assertEquals(0, type());
        assertEquals(0, spinner.getSelectedItemPosition());
    }

    @Test
    public void levelStepsByFiveWithinZeroToNinety() throws Exception {
        // Notification buttons step by five, unlike the screen's plus and minus, which step by
        // one.
        tap(R.id.increaseButton);
        assertEquals(55, level());
        assertEquals("filtxr    55 / Comfortable", host.notificationText());
        assertEquals("55", ((TextView) screen.findViewById(R.id.filterPercentage)).getText().toString());
        assertEquals(Color.argb((int) FilterActivity.percentToAlpha(55), 10, 10, 8), AppHost.overlayColor());

        // 87 plus five would pass 90, so the level stays 87 instead of being cut to 90; 5 minus
        // five reaches 0 and a further step leaves 0.
        PreferenceStore.putInt(host.app, "filterProgress", 87);
        tap(R.id.increaseButton);
        assertEquals(87, level());

        PreferenceStore.putInt(host.app, "filterProgress", 5);
        tap(R.id.decreaseButton);
        assertEquals(0, level());
        tap(R.id.decreaseButton);
        assertEquals(0, level());
    }

    @Test
    public void pauseDetachesAndStartAttachesTheOverlay() throws Exception {
        // Pause removes the overlay window and the icon switches to start; start reverses both.
        tap(R.id.start_pause);
        assertFalse(host.overlayAttached());
        assertEquals(R.drawable.ic_start, startPauseIcon());

        tap(R.id.start_pause);
        assertTrue(host.overlayAttached());
        assertEquals(R.drawable.ic_pause, startPauseIcon());

        // Paused, then switched off and on again on the main screen: the overlay is back, so the
        // icon offers pause.
        tap(R.id.start_pause);
        // Two clicks on the main toggle: off, then on.
        screen.findViewById(R.id.filterToggle).performClick();
        host.runServices();
        screen.findViewById(R.id.filterToggle).performClick();
        host.runServices();
        assertTrue(host.overlayAttached());
        assertEquals(R.drawable.ic_pause, startPauseIcon());
    }

    @Test
    public void stopTurnsEverythingOff() throws Exception {
        // Stop, unlike pause, also stores the filter as off, so handleBoot finds it off after a
        // reboot.
        tap(R.id.stop);

        assertNull(FiltxrService.getOverlayView());
        assertFalse(PreferenceStore.getBoolean(host.app, "filterToggle", true));
        assertNull(host.notification());
        assertFalse(((ToggleButton) screen.findViewById(R.id.filterToggle)).isChecked());
    }

    @Test
    public void titleAndDescriptionOpenTheMainScreen() throws Exception {
        host.shownNotification().findViewById(R.id.notificationTitle).performClick();
        // Title and description fire an activity PendingIntent, so the started activity is read
        // from the application's shadow, not the screen's.
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void updateNotificationRebuildsIt() throws Exception {
        PreferenceStore.putInt(host.app, "filterProgress", 30);
        PreferenceStore.putLong(host.app, "filterType", 1L);
        // The broadcast makes the notification read the stored level and type again; type 1 is
        // named Pure.
        host.app.sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE_NOTIFICATION"));
        host.runServices();
        assertEquals("filtxr    30 / Pure", host.notificationText());
    }
}
