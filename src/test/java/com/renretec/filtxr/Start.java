/*
 * Launches the app through AppHost and prints each line in turn: toggle state, level, type,
 * overlay colour and notification text. It asserts nothing, so it passes whenever launch succeeds.
 */
package com.renretec.filtxr;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric, its host here, and prints what a user would see. Run it with
 * mvn -q test -Dtest=Start; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.launch();
        System.out.println("filter toggle: " + (((ToggleButton) screen.findViewById(R.id.filterToggle)).isChecked() ? "on" : "off"));
        System.out.println("level: " + ((TextView) screen.findViewById(R.id.filterPercentage)).getText());
        System.out.println("type: " + ((Spinner) screen.findViewById(R.id.filter_spinner)).getSelectedItem());
        // %08X pads to eight hex digits, so the alpha shows even when its high bits are zero.
        System.out.println("overlay: " + (host.overlayAttached() ? String.format("attached, colour #%08X", AppHost.overlayColor()) : "not attached"));
        System.out.println("notification: " + (host.notification() == null ? "none" : host.notificationText()));
    }
}
