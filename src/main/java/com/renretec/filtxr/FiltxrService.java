/*
 * Shows a full-screen tinted system overlay and a notification whose buttons control it. Every
 * start intent goes to handleIntent, which dispatches on its action. FOREGROUND adds the overlay
 * and enters the foreground, STOP removes it and stops, START_PAUSE toggles it, PREVIOUS and NEXT
 * cycle filterType through 0–3, and DECREASE and INCREASE step filterProgress by 5 within 0–90.
 * Each change is saved through PreferenceStore, announced with an UPDATE broadcast that
 * FilterActivity listens for, applied to the overlay and shown in a rebuilt notification. The
 * overlay view and window manager are static, so FilterActivity can read and remove the overlay
 * without a reference to the service.
 */
package com.renretec.filtxr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FiltxrService extends Service {
  
 /**
  * Non-null exactly while the overlay is attached; showOverlay sets it and removeOverlay clears
  * it.
  */
 private static View overlayView = null;
 int notificationId = 1;
 /**
  * Set to 1 when the overlay is shown and to 0 when START_PAUSE removes it; buildNotification uses
  * it to pick the start or pause icon.
  */
 public static int playing = 1;
 
 /**
  * Set together with overlayView, so removeOverlay detaches the view from the same manager that
  * added it.
  */
 private static WindowManager windowManager = null;
 
 public static View getOverlayView(){
	 return overlayView;
 }
 
 /**
  * Does nothing while an overlay exists, so the alpha of a repeated call is ignored; tintOverlay
  * is what recolours a live overlay.
  */
 private void showOverlay(float alpha){
	 
     if (overlayView == null) {
     	Log.i("FilterService","setFilter");
         windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
         
         overlayView = LayoutInflater.from(this).inflate(R.layout.activity_service, null);
         
         
         // The window is sized to the longer screen side plus the status and navigation bar
         // heights, so it still covers everything after rotation. For example, 1080×1920 with bars
         // of 63 and 126 gives 1920 + 126 + 63 = 2109.
         int windowHeight;
         Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
         int height = display.getHeight();
         int width = display.getWidth();
         
         int statusBarHeight = PreferenceStore.getStatusBarHeight(this);
         int navBarOffset = PreferenceStore.getNavigationBarHeight(this);

         
         if (height > width){
        	 windowHeight = height + navBarOffset + statusBarHeight;
         }else{
        	 windowHeight = width + navBarOffset + statusBarHeight;
         }

         // TYPE_SYSTEM_OVERLAY draws above other apps. The not-focusable and not-touch-modal flags
         // let input reach what lies beneath. FLAG_LAYOUT_NO_LIMITS lets the window extend past
         // the screen edges, and TRANSPARENT keeps uncoloured parts see-through.
         WindowManager.LayoutParams params = new WindowManager.LayoutParams(
        		 WindowManager.LayoutParams.MATCH_PARENT, 
        		 windowHeight,
                 
        		 0,
        		 0,
        		 WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                 WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                 WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                 PixelFormat.TRANSPARENT);
         // Centring the taller-than-screen window spreads the extra height beyond both edges.
         params.gravity = Gravity.CENTER;
         
         

		 // Same four tints as tintOverlay and FilterActivity.tintView, so a change to one palette
		 // must be made in all three.
		 switch((int)PreferenceStore.getLong(this, "filterType", 0L)){
		case 0:
			 overlayView.setBackgroundColor(Color.argb((int) alpha, 10, 10, 8));
			 break;
		case 1:
			 overlayView.setBackgroundColor(Color.argb((int) alpha, 0, 0, 0));
			 break;
		case 2:
			 overlayView.setBackgroundColor(Color.argb((int) alpha, 30, 10, 0));
			 break;
		case 3:
			 overlayView.setBackgroundColor(Color.argb((int) alpha, 15, 20, 0));
			 break;
		}
  	    
         windowManager.addView(overlayView, params);  
         // Recording the toggle as on keeps FilterActivity's button in step when the overlay is
         // started from an alarm or the notification.
         PreferenceStore.putBoolean(this, "filterToggle", true);

     }
 }
 
 /**
  * Recolours an existing overlay without re-adding it; filterType values outside 0–3 leave the
  * colour unchanged.
  */
 private void tintOverlay(float alpha, View view){
	 switch((int)PreferenceStore.getLong(this, "filterType", 0L)){
		case 0:
			 view.setBackgroundColor(Color.argb((int) alpha, 10, 10, 8));
			 break;
		case 1:

			 view.setBackgroundColor(Color.argb((int) alpha, 0, 0, 0));
			 break;
		case 2:
			 view.setBackgroundColor(Color.argb((int) alpha, 30, 10, 0));
			 break;
		case 3:
			 view.setBackgroundColor(Color.argb((int) alpha, 15, 20, 0));
			 break;
		}
 }
 
 
 /**
  * Rebuilds the notification only when the broadcast carries extras. onCreate registers
  * notificationReceiver for UPDATE_NOTIFICATION instead, since no sender adds extras.
  */
 public final BroadcastReceiver receiver = new    
   
     BroadcastReceiver() {    
       
    @Override    
    public void onReceive(Context context, Intent intent) {    
         Bundle bundle = intent.getExtras();    
         if(null != bundle) {
             notificationManager.notify(notificationId, buildNotification(playing));
         }
     }
   };

 /**
  * Registered for UPDATE_NOTIFICATION in onCreate and unregistered in onDestroy.
  */
 private final BroadcastReceiver notificationReceiver = new NotificationReceiver(this);
  
 /**
  * Static so FilterActivity can call it. Returns true only if an overlay was detached; a second
  * call returns false and does nothing.
  */
 public static boolean removeOverlay() {
	 boolean wasRemoved = true;
     if (overlayView != null) {
     	Log.i("FilterService", "removeView");
     	
     	windowManager.removeView(overlayView);
         overlayView = null;
     } else {
    	 wasRemoved = false;
     }
     return wasRemoved;
 }

 /**
  * Assigned in onCreate; handleIntent and the compat methods rely on it.
  */
 NotificationManager notificationManager; 
 
 /**
  * Parameter lists used in onCreate to look up the foreground methods by reflection.
  */
 private static final Class[] startForegroundSignature = new Class[] {
     int.class, Notification.class};
 private static final Class[] stopForegroundSignature = new Class[] {
     boolean.class};
 private static final Class[] setForegroundSignature = new Class[] {
     boolean.class};
 
 /**
  * startForegroundMethod and stopForegroundMethod are null where the lookup in onCreate fails,
  * which selects the setForeground fallback.
  */
 private Method startForegroundMethod;
 private Method stopForegroundMethod;
 private Method setForegroundMethod;

 /**
  * Argument arrays reused on each reflective call instead of allocating new ones.
  */
 private Object[] setForegroundArgs = new Object[1];
 private Object[] startForegroundArgs = new Object[2];
 private Object[] stopForegroundArgs = new Object[1];
 
 /**
  * The newer path passes true, which also removes the notification. The older path cancels the
  * notification by id and clears the foreground flag.
  */
 void stopForegroundCompat(int id) {
     // If we have the new stopForeground API, then use it.
     if (stopForegroundMethod != null) {
         stopForegroundArgs[0] = Boolean.TRUE;
         invokeMethod(stopForegroundMethod, stopForegroundArgs);
     } else {
         // Fall back on the old API.
         notificationManager.cancel(id);
         setForegroundArgs[0] = Boolean.FALSE;
         invokeMethod(setForegroundMethod, setForegroundArgs);
     }
 }

 
 /**
  * The newer path posts the notification as part of startForeground. The older path sets the
  * foreground flag first and then posts the notification by id.
  */
 void startForegroundCompat(int id, Notification notification) {
     // If we have the new startForeground API, then use it.
     if (startForegroundMethod != null) {
         startForegroundArgs[0] = id;
         startForegroundArgs[1] = notification;
         invokeMethod(startForegroundMethod, startForegroundArgs);
     } else {
         // Fall back on the old API.
         setForegroundArgs[0] = Boolean.TRUE;
         invokeMethod(setForegroundMethod, setForegroundArgs);
         notificationManager.notify(id, notification);
     }
 }

 
 /**
  * Failures are only logged, so a failed foreground change does not stop the service or reach the
  * caller.
  */
 void invokeMethod(Method method, Object[] args) {
     try {
         method.invoke(this, args);
     } catch (InvocationTargetException e) {
         Log.w("ApiDemos", "Unable to invoke method", e);
     } catch (IllegalAccessException e) {
         Log.w("ApiDemos", "Unable to invoke method", e);
     }
 }
 
 /**
  * Unrecognised actions fall through every branch and change nothing.
  */
 void handleIntent(Intent intent, int startId){
	 
     String action = intent.getAction();
     
     if ("com.renretec.filtxr.FOREGROUND".equals(action)) {
    	 
         Log.i("FilterService", "action_foreground");


       	 // A missing "dim" extra gives alpha 0, a fully transparent overlay.
       	 float alpha = intent.getFloatExtra("dim", 0.0f);
         showOverlay(alpha);
         playing = 1;
         // buildNotification(1), with playing just set to 1, shows the pause icon.
         startForegroundCompat(notificationId, buildNotification(1));
         
         
     } else if ("com.renretec.filtxr.BACKGROUND".equals(action)) {
         stopForegroundCompat(R.string.foreground_service_started);
         
     } else if ("com.renretec.filtxr.STOP".equals(intent.getAction())) {
    	 Log.i("FilterService", "stopforeground");
    	 removeOverlay();
    	 // Saving the toggle as off before the UPDATE broadcast lets FilterActivity read the new
    	 // state when it refreshes.
    	 PreferenceStore.putBoolean(getApplicationContext(),"filterToggle", false);
    		
    	sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE"));
         
         // Stops this service; onDestroy then unregisters the receiver and leaves the foreground.
         stopService(new Intent(this, FiltxrService.class));
         notificationManager.cancel(notificationId);
         
     }else if ("com.renretec.filtxr.START_PAUSE".equals(intent.getAction())) {
    	 
    	 Log.i("FilterService", "start pause");
    	 
    	 // The overlay's presence decides the toggle: absent, it is re-created at the stored
    	 // strength; present, it is removed. The notification stays in both cases, with playing
    	 // choosing its icon.
    	 if (getOverlayView() == null){
    		 float alpha = FilterActivity.percentToAlpha(
					PreferenceStore.getInt(getApplicationContext(),
							"filterProgress", 0));
    		 showOverlay(alpha);
    		 playing = 1;
    		 notificationManager.notify(notificationId, buildNotification(playing));	 
    	 
    	 }else{
    		 Log.i("FilterService", "start pause getView");

    		 removeOverlay();
    		 playing = 0;
    		 notificationManager.notify(notificationId, buildNotification(playing));	 
    	 }
     } else if ("com.renretec.filtxr.PREVIOUS_FILTER".equals(intent.getAction())) {
    	 Log.i("FilterService", "previous");
    	 
    	 // Wraps below 0 to 3: type 0 becomes -1 and then 3.
    	 long filterType = PreferenceStore.getLong(getApplicationContext(), "filterType", 0L) - 1;
    	 if (filterType < 0){
    		 filterType = 3;
    	 }
    	 
    	 PreferenceStore.putLong(getApplicationContext(), "filterType", filterType);
    	 int progress = PreferenceStore.getInt(getApplicationContext(), "filterProgress", 0);
    	 // The broadcast goes out before the overlay is recoloured, and both use the value already
    	 // saved.
    	 sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE"));
    	 
    	 float alpha = FilterActivity.percentToAlpha(progress);
    	 if (overlayView != null) {
    		 tintOverlay(alpha, overlayView);
     	}
    	 notificationManager.notify(notificationId, buildNotification(1));
     } else if ("com.renretec.filtxr.NEXT_FILTER".equals(intent.getAction())) {
    	 Log.i("FilterService", "next");
    	 
    	 // Wraps past 3 to 0: type 3 becomes 4 and then 0.
    	 long filterType = PreferenceStore.getLong(getApplicationContext(), "filterType", 0L) + 1;
    	 if (filterType > 3){
    		 filterType = 0;
    	 }
    	 
    	 PreferenceStore.putLong(getApplicationContext(), "filterType", filterType);
    	 int progress = PreferenceStore.getInt(getApplicationContext(), "filterProgress", 0);
    	
    	 sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE"));
    	 
    	 float alpha = FilterActivity.percentToAlpha(progress);
    	 if (overlayView != null) {
    		 tintOverlay(alpha, overlayView);
     	}
    	 notificationManager.notify(notificationId, buildNotification(1));
     } else if ("com.renretec.filtxr.DECREASE_FILTER".equals(intent.getAction())) {
      	
      	// Steps that would go below 0 are skipped rather than clamped: 3 stays 3, while 7 becomes
      	// 2.
      	int p = PreferenceStore.getInt(getApplicationContext(), "filterProgress", 50);
      	
      	if (p - 5 >= 0){	
      		p = p - 5;
      	}
      	PreferenceStore.putInt(getApplicationContext(), "filterProgress", p);
      	sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE"));
      	float alpha = FilterActivity.percentToAlpha(p);
		
      	if (overlayView != null) {
      		tintOverlay(alpha, overlayView);
	    	}
      	notificationManager.notify(notificationId, buildNotification(1));
      } else if ("com.renretec.filtxr.INCREASE_FILTER".equals(intent.getAction())) {
      	
      	// Upper bound 90: 85 becomes 90, while 88 stays 88 because 93 would exceed it.
      	int p = PreferenceStore.getInt(getApplicationContext(), "filterProgress", 50);
      	
      	if (p + 5 <= 90){
      		p = p + 5;
      	}
      	
      	PreferenceStore.putInt(getApplicationContext(), "filterProgress", p);
      	sendBroadcast(new Intent("com.renretec.filtxr.action.UPDATE"));
      	float alpha = FilterActivity.percentToAlpha(p);
		
      	if (overlayView != null) {
      		tintOverlay(alpha, overlayView);
	    	}
      	notificationManager.notify(notificationId, buildNotification(1));
      }
 }
 
 /**
  * Maps filterType 0–3 to its string resource; any other value gives the literal "comfortable".
  */
 public String getFilterName(int filterType){
	 
	 String name = "comfortable";
	 switch(filterType){
	 case 0:
		 name = getResources().getString(R.string.comfortable);
		 break;
	 case 1:
		 name = getResources().getString(R.string.pure);
		 break;
	 case 2:
		 name = getResources().getString(R.string.sleepy);
		 break;
	 case 3:
		 name = getResources().getString(R.string.blue);
		 break;
	 }
	 return name;
 }
 
 /**
  * Builds a notification whose RemoteViews buttons send action intents back to this service.
  * isPlaying needs both playing and playState to be 1, so buildNotification(1) still shows the
  * start icon after START_PAUSE set playing to 0.
  */
 public Notification buildNotification(int playState){
  
	 Log.i("Filter Service", "createNotification");
	 
	 boolean isPlaying = (playing & playState) != 0;
	 
	 RemoteViews emptyNotification = new RemoteViews(getPackageName(), R.layout.filter_empty_notification);
	 RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.filter_notification);
	  
	 notificationView.setImageViewResource(R.id.start_pause, (isPlaying) ? R.drawable.ic_pause : R.drawable.ic_start);
	 
	 ComponentName myService = new ComponentName(this, FiltxrService.class);
	 
	 
	 Intent increaseIntent = new Intent("com.renretec.filtxr.INCREASE_FILTER");
	 increaseIntent.setComponent(myService);
	 // All buttons use request code 0, but each intent has a different action, so the system keeps
	 // a separate PendingIntent per button.
	 PendingIntent increasePending = PendingIntent.getService(this, 0, increaseIntent, 0);
	 notificationView.setOnClickPendingIntent(R.id.increaseButton, increasePending);
	 
	 
	 Intent decreaseIntent = new Intent("com.renretec.filtxr.DECREASE_FILTER");
	 decreaseIntent.setComponent(myService);
	 PendingIntent decreasePending = PendingIntent.getService(this, 0, decreaseIntent, 0);
	 notificationView.setOnClickPendingIntent(R.id.decreaseButton, decreasePending);
	 
	 
	 Intent startIntent = new Intent("com.renretec.filtxr.START_PAUSE");
	 startIntent.setComponent(myService);
	 PendingIntent startPending = PendingIntent.getService(this, 0, startIntent, 0);
	 notificationView.setOnClickPendingIntent(R.id.start_pause, startPending);
	 
	 
	 Intent previousIntent = new Intent("com.renretec.filtxr.PREVIOUS_FILTER");
	 previousIntent.setComponent(myService);
	 PendingIntent previousPending = PendingIntent.getService(this, 0, previousIntent, 0);
	 notificationView.setOnClickPendingIntent(R.id.previous, previousPending);
	 
	 
	 Intent nextIntent = new Intent("com.renretec.filtxr.NEXT_FILTER");
	 nextIntent.setComponent(myService);
	 PendingIntent nextPending = PendingIntent.getService(this, 0, nextIntent, 0);
	 notificationView.setOnClickPendingIntent(R.id.next, nextPending);
	 
	 Intent stopIntent = new Intent("com.renretec.filtxr.STOP");
	 stopIntent.setComponent(myService);
	 PendingIntent stopPending = PendingIntent.getService(this, 0, stopIntent, 0);
	 notificationView.setOnClickPendingIntent(R.id.stop, stopPending);
	 
	 // The title shows the stored strength, e.g. "filtxr    50".
	 notificationView.setTextViewText(R.id.notificationTitle, "filtxr    "  + PreferenceStore.getInt(getApplicationContext(), "filterProgress", 0));
	 notificationView.setTextViewText(R.id.notificationDescription, getFilterName((int)PreferenceStore.getLong(getApplicationContext(), "filterType", 0L)));
   
	 // Tapping the title or the description opens FilterActivity.
	 PendingIntent activityIntent = PendingIntent.getActivity(this, 0, new Intent(this, FilterActivity.class), 0);
	 notificationView.setOnClickPendingIntent(R.id.notificationDescription, activityIntent);
	 notificationView.setOnClickPendingIntent(R.id.notificationTitle, activityIntent);
	 
	 Notification notification = new Notification();

	 // The "statusBar" preference, on by default, picks the visible icon at maximum priority; when
	 // it is off, a transparent icon is used at low priority.
	 if (PreferenceStore.getBoolean(getApplicationContext(), "statusBar", true)){
		 notification.icon = R.drawable.ic_stat_name;
		  
		 // The priority field is absent on older platforms, and accessing it there throws an
		 // error, hence the Throwable catch.
		 try{
		      	notification.priority = Notification.PRIORITY_MAX;

		 }catch(Throwable t){
			 Log.e("Filter Service", "low api");
		 }
	 }else{
		 notification.icon = R.drawable.ic_transparent;
		 try{
			 	Log.i("Filter Service", "low");
		      	notification.priority = Notification.PRIORITY_LOW;
		 }catch(Throwable t){
			 Log.e("Filter Service", "low api");
		 }
	 }
	 
	 // With "notificationControl" off, the empty layout replaces the control layout, so none of
	 // the button intents above are shown.
	 if (PreferenceStore.getBoolean(getApplicationContext(), "notificationControl", true)){
		 notification.contentView = notificationView;
	 }else{
		 notification.contentView = emptyNotification;
	 }
	 
	 
	 return notification;	
 }

 
 
 /**
  * Returning null makes the service start-only; nothing can bind to it.
  */
 @Override
 public IBinder onBind(Intent intent) {
     return null;
 }

 /**
  * Registers the notification receiver, then finds startForeground and stopForeground by
  * reflection, falling back to setForeground. If neither exists it throws IllegalStateException
  * and the service cannot be created.
  */
 @Override
 public void onCreate() {
	 registerReceiver(notificationReceiver, new IntentFilter("com.renretec.filtxr.action.UPDATE_NOTIFICATION"));
	 notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

     // Look up the foreground APIs by reflection.
     try {
         startForegroundMethod = getClass().getMethod("startForeground",
        		 startForegroundSignature);
         stopForegroundMethod = getClass().getMethod("stopForeground",
        		 stopForegroundSignature);
     } catch (NoSuchMethodException e) {
         // Running on an older platform.
         startForegroundMethod = stopForegroundMethod = null;
         // Fall back on the old API.
         try {
             setForegroundMethod = getClass().getMethod("setForeground",
                     setForegroundSignature);
         } catch (NoSuchMethodException ex) {
             throw new IllegalStateException(
                     "OS doesn't have Service.startForeground OR Service.setForeground!");
         }
     } 
 }
 
 /**
  * Undoes onCreate's receiver registration and leaves the foreground state.
  */
 @Override
 public void onDestroy() {
	 unregisterReceiver(notificationReceiver);
	 stopForegroundCompat(R.string.foreground_service_started);
 }

 /**
  * onStart serves platforms without onStartCommand. Because onStartCommand below is overridden
  * without calling super, the default that forwards to onStart never runs, so each intent is
  * handled once.
  */
 @Override
 public void onStart(Intent intent, int startId) {
     handleIntent(intent, startId);
 }

 @Override
 public int onStartCommand(Intent intent, int flags, int startId) {
     handleIntent(intent, startId);
     // Keep running and have the last intent redelivered if the service is killed.
     return START_REDELIVER_INTENT;
 }

}
