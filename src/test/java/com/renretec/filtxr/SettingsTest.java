/*
 * Opens the settings screen over a launched main screen and checks that unticking a checkbox
 * rebuilds the notification through a FOREGROUND start of the service. The dialog shown after a
 * change either opens the app's system details page or just closes. Its skip box is stored as
 * "checkBox", and once it is set no further dialog is expected.
 */
package com.renretec.filtxr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    final AppHost host = new AppHost();
    SettingsActivity settings;

    @Before
    public void openSettingsOverTheMainScreen() throws Exception {
        // The main screen is launched first, so the service runs and a notification exists for the
        // settings to change.
        host.launch();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void close() {
        host.close();
    }

    CheckBoxPreference checkBox(String key) {
        return (CheckBoxPreference) settings.findPreference(key);
    }

    /** Unticks a checkbox as a tap on it would, and returns the dialog that the change shows. */
    AlertDialog untick(String key) throws Exception {
        // Reset so that a dialog from an earlier change is not mistaken for this one; a null
        // result means none was shown.
        ShadowAlertDialog.reset();
        List<Intent> started = shadowOf(host.app).getAllStartedServices();
        int before = started.size();
        checkBox(key).setChecked(false);
        started = shadowOf(host.app).getAllStartedServices();
        // The change must start the service at once, before any looper idle, as the count taken
        // before shows.
        assertTrue(started.size() > before);
        assertEquals("com.renretec.filtxr.FOREGROUND", started.get(started.size() - 1).getAction());
        host.runServices();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void answer(AlertDialog dialog, int button, boolean skip) {
        ((CheckBox) shadowOf(dialog).getView().findViewById(R.id.skip)).setChecked(skip);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkboxesChangeTheNotificationAndTheDialogOpensAppDetails() throws Exception {
        assertEquals(settings.getString(R.string.show), checkBox("statusBar").getSummary().toString());

        AlertDialog dialog = untick("statusBar");
        assertEquals(settings.getString(R.string.transparent), checkBox("statusBar").getSummary().toString());
        Notification notification = host.notification();
        // With statusBar off, the notification uses a transparent icon at low priority.
        assertEquals(R.drawable.ic_transparent, notification.icon);
        assertEquals(Notification.PRIORITY_LOW, notification.priority);

        answer(dialog, DialogInterface.BUTTON_POSITIVE, true);
        Intent details = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is opened for this app's package URI.
        assertEquals("package:com.renretec.filtxr", details.getDataString());

        // No dialog this time because skip was ticked above; the notification switches to the
        // empty layout.
        assertNull(untick("notificationControl"));
        assertEquals(R.layout.filter_empty_notification, host.notification().contentView.getLayoutId());
    }

    @Test
    public void closeSavesTheChoiceWithoutOpeningSettings() throws Exception {
        AlertDialog dialog = untick("statusBar");
        answer(dialog, DialogInterface.BUTTON_NEUTRAL, false);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        dialog = untick("notificationControl");
        assertTrue(dialog.isShowing());
        answer(dialog, DialogInterface.BUTTON_NEUTRAL, true);
        // Neutral with skip ticked stores the choice without opening settings.
        assertTrue(PreferenceStore.getBoolean(host.app, "checkBox", false));
    }
}
