/*
 * Stands in for the Android system around the app. launch builds the launcher activity, then
 * runServices drains Robolectric's record of started and stopped services, building a
 * ServiceController per class on first start and delivering later intents to that instance with a
 * rising start id. Delivering an intent can start or stop more services, so startService recurses
 * into runServices until both queues are empty.
 */
package com.renretec.filtxr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the host's part that Robolectric leaves undone: launches the app as a launcher would, hands
 * each intent the app passed to startService to that service, one instance a class as Android keeps
 * it, destroys the stopped ones, and runs the main looper.
 */
class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by component class name; an entry is removed when its service is destroyed, so the
     * next start creates a new instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Shared by all services and only incremented, so every delivered command has a distinct id.
     */
    private int startId = 0;
    ActivityController<? extends Activity> launched;

    Activity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getLaunchIntentForPackage gives null when there is no launcher activity, which ends the
        // test here with a NullPointerException.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate and resume and makes the activity visible, so
        // services it starts are queued before runServices drains them.
        launched = Robolectric.buildActivity(cls, launch).setup();
        runServices();
        return launched.get();
    }

    /** Clears the app's static state, which would end with the process but here outlives a test. */
    void close() {
        FiltxrService.removeOverlay();
        FiltxrService.playing = 1;
    }

    void runServices() throws Exception {
        // Idling first runs posted work, which may itself start services.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        // Stops are handled after the starts, so a service started and stopped in one round is
        // still created and gets its command before it is destroyed.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            // A stop for a service never started here has no controller and is ignored.
            if (controller != null) {
                controller.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            services.put(name, controller);
        }
        // The first argument is the flags, always 0 here.
        controller.withIntent(intent).startCommand(0, ++startId);
        // Recursing delivers the intents sent by the command itself before the outer loop goes on.
        runServices();
    }

    Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when nothing is posted under id 1, which the tests take to mean the filter is off.
        return shadowOf(manager).getNotification(1);
    }

    /** The notification's RemoteViews applied, as the status bar shows them. */
    View shownNotification() {
        // Applying the RemoteViews gives real views, so tests can find controls and click them to
        // fire their PendingIntents.
        return notification().contentView.apply(app, new FrameLayout(app));
    }

    /** The notification's title and description as its applied RemoteViews show them. */
    String notificationText() {
        View view = shownNotification();
        return ((TextView) view.findViewById(R.id.notificationTitle)).getText() + " / "
                + ((TextView) view.findViewById(R.id.notificationDescription)).getText();
    }

    /** Whether the overlay view is a window in the window manager. */
    boolean overlayAttached() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windowManager);
        // Both must hold: an overlay view that was removed from the window manager counts as
        // detached.
        return FiltxrService.getOverlayView() != null && shadow.getViews().contains(FiltxrService.getOverlayView());
    }

    static int overlayColor() {
        // Throws when there is no overlay or its background is not a ColorDrawable.
        return ((ColorDrawable) FiltxrService.getOverlayView().getBackground()).getColor();
    }
}
