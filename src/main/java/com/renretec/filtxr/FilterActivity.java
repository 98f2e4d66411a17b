/*
 * Drives the dimming screen. It loads the stored toggle, strength (0–100 percent) and filter type
 * from PreferenceStore into a toggle button, seek bar, plus/minus buttons and spinner, and turns
 * the strength into an overlay alpha. When the toggle is on, it recolours the overlay
 * FiltxrService already shows, or starts that service with a FOREGROUND intent carrying the alpha
 * as "dim"; when off, it removes the overlay and stops the service. The static scheduleAlarms
 * turns stored start and end times into two AlarmManager alarms or cancels them, and the receivers
 * call it too. State is shared through PreferenceStore and FiltxrService's static overlay view;
 * onResume re-reads it and registers the UPDATE receiver that onPause unregisters.
 */
package com.renretec.filtxr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class FilterActivity extends Activity {
	/**
	 * 1 while the filter is switched on, 0 after it is switched off.
	 */
	int activeState = 0; 
	/**
	 * Alpha last computed by onToggleClicked from the seek bar and sent to the service as "dim".
	 */
	float dimLevel;
	/**
	 * Slot numbers prefix the preference keys for the two times: slot 0 gives "0.hourOfDay" and
	 * "0.minute" for the start, slot 1 the same keys for the end.
	 */
	public static int startAlarmSlot = 0;
	public static int endAlarmSlot = 1;
	/**
	 * Static copies of the scheduled times, overwritten on every scheduleAlarms call.
	 */
	public static int startHour = 0;
	public static int startMinute = 0;
	public static int endHour = 0;
	public static int endMinute = 0;
	/**
	 * Created and registered in onResume and unregistered in onPause, so each visible period gets
	 * a new instance.
	 */
	private BroadcastReceiver updateReceiver;
	/**
	 * Strong reference to the latest listener; see registerPreferenceListener.
	 */
	private FilterPreferenceListener preferenceListener;
	
	
	
	private AdView adView;
	
	
	/**
	 * Maps a 0–100 percentage to a 0–255 alpha: 50 gives 50 × 0.01 × 255 = 127.5, which callers
	 * cast to int 127, and 100 gives 255. Values outside 0–100 are not clamped.
	 */
	public static float percentToAlpha(int progress){
		return progress * 0.01f * 255.0f;
	}
	
    /**
     * Recolours the service's overlay if one is on screen; with no overlay it does nothing.
     */
    void applyDim(float alpha){
    	View view =FiltxrService.getOverlayView();
    	if (view != null) {
    		tintView(alpha, view);
    	}
    }
	
    /**
     * Picks one of four dark tints by the stored filterType (0–3) at the given alpha; any other
     * type leaves the colour as it was. The cast truncates, so alpha 127.5 becomes 127.
     */
    private void tintView(float alpha, View view){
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
	 * Reads the start and end times and the strength from preferences. If "activate" is set it
	 * arms two wakeup alarms, otherwise it cancels both. Request code 2 with the FOREGROUND intent
	 * to FiltxrService starts the overlay; request code 3 with an intent to AlarmService handles
	 * the end. Being static and taking a Context lets the receivers call it without an activity.
	 */
	public static void scheduleAlarms(Context context){
		
		Log.i("filtxr", "set alarm");
		
		// Missing times default to 0, i.e. midnight.
		startHour = PreferenceStore.getInt(context, Integer.toString(startAlarmSlot) + ".hourOfDay",0);
		startMinute = PreferenceStore.getInt(context, Integer.toString(startAlarmSlot) + ".minute",0);
		endHour = PreferenceStore.getInt(context, Integer.toString(endAlarmSlot) + ".hourOfDay",0);
		endMinute = PreferenceStore.getInt(context, Integer.toString(endAlarmSlot) + ".minute",0);
		
		// The alpha is captured now and carried as the "dim" extra; a missing strength defaults to
		// 0, a fully transparent tint.
		float alpha = percentToAlpha(PreferenceStore.getInt(context, "filterProgress", 0));
		
		if (PreferenceStore.getBoolean(context, "activate", false)){ 
			
	  	  	// This is today's date at the stored hour and minute, or tomorrow's where that time is
	  	  	// already past today, since AlarmManager delivers past alarms at once.
	  	  	Calendar startTime = Calendar.getInstance();
	  	  	startTime.set(Calendar.HOUR_OF_DAY, startHour);
	  	  	startTime.set(Calendar.MINUTE, startMinute); 
	    		startTime.set(Calendar.SECOND, 0);
	    		startTime.set(Calendar.MILLISECOND, 0);
	    		if (startTime.before(Calendar.getInstance())){
	    			startTime.add(Calendar.DAY_OF_YEAR, 1);
	    		}
	    		
	    		Intent intent = new Intent("com.renretec.filtxr.FOREGROUND");
	    		intent.setClass(context, FiltxrService.class);
	    		intent.putExtra("dim", alpha);
	    		// Request code 2 together with this intent identifies the start alarm, and the
	    		// cancel branch matches it by rebuilding the same pair.
	    		PendingIntent startIntent = PendingIntent.getService(context, 2, intent, 0);	    		

	    		AlarmManager startAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

	    		// From API 19 AlarmManager.set may be deferred and batched by the system, whereas
	    		// setExact fires at the requested time. RTC_WAKEUP wakes the device at that
	    		// wall-clock time.
	    		if (PreferenceStore.supportsExactAlarms()){
	    			startAlarmManager.setExact(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(), startIntent);
	    		}else{
	    			startAlarmManager.set(AlarmManager.RTC_WAKEUP, startTime.getTimeInMillis(), startIntent);
	    		}

	    		Calendar endTime = Calendar.getInstance();
	    		endTime.set(Calendar.HOUR_OF_DAY, endHour);
	    		endTime.set(Calendar.MINUTE, endMinute); 
	    		endTime.set(Calendar.SECOND, 0);
	    		endTime.set(Calendar.MILLISECOND, 0);
	    		// Each time rolls forward on its own: with start 22:00 and end 06:00 at 21:00,
	    		// start fires today at 22:00 and end tomorrow at 06:00.
	    		if (endTime.before(Calendar.getInstance())){
	    			endTime.add(Calendar.DAY_OF_YEAR, 1);
	    		}
	    		
	    		// The end alarm goes to AlarmService rather than straight to FiltxrService.
	    		Intent endIntent = new Intent(context,AlarmService.class);
	    		PendingIntent endPendingIntent = PendingIntent.getService(context, 3, endIntent, 0);	    		

	    		AlarmManager endAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

	    		if (PreferenceStore.supportsExactAlarms()){
	    			endAlarmManager.setExact(AlarmManager.RTC_WAKEUP, endTime.getTimeInMillis(), endPendingIntent);
	    		}else{
	    			endAlarmManager.set(AlarmManager.RTC_WAKEUP, endTime.getTimeInMillis(), endPendingIntent);
	    		}
		}
		else{
			
			
			// Cancelling matches alarms by request code and the intent's action, component and
			// data, not its extras, so this rebuilt intent cancels the start alarm whatever "dim"
			// it was armed with.
			Intent intent = new Intent("com.renretec.filtxr.FOREGROUND");
    		intent.setClass(context, FiltxrService.class);
    		intent.putExtra("dim", alpha);
    		PendingIntent startIntent = PendingIntent.getService(context, 2, intent, 0);	    		

    		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    		alarmManager.cancel(startIntent);
    		// The end alarm is matched the same way, by request code 3 and AlarmService.
    		alarmManager.cancel(PendingIntent.getService(context, 3, new Intent(context,AlarmService.class), 0));
		}
	}
	
	/**
	 * A seek bar holds one change listener, so each call replaces whichever listener was set
	 * before; FilterProgressListener is used while the filter is on.
	 */
	private void attachSeekListener(SeekBar seekBar){
		seekBar.setOnSeekBarChangeListener(new FilterProgressListener(this));
	}
	
	/**
	 * Installs FilterPreviewSeekBarListener for the off state, replacing FilterProgressListener.
	 */
	private void detachSeekListener(SeekBar seekBar){
		seekBar.setOnSeekBarChangeListener(new FilterPreviewSeekBarListener(this));
	}
	
	/**
	 * Called from both onCreate and onResume, and each call registers a new listener instance.
	 * The preferences hold listeners only weakly, so the field keeps the latest one alive.
	 */
	public void registerPreferenceListener(){
		
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		preferenceListener = new FilterPreferenceListener(this);
		sharedPref.registerOnSharedPreferenceChangeListener(preferenceListener);
	}
	
	/**
	 * Builds the screen from stored state; the stored toggle decides whether the overlay is
	 * recoloured or the service started, and which seek listener is installed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_filter);
		final ToggleButton filterButton = (ToggleButton)findViewById(R.id.filterToggle);

		SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
		TextView seekBarProgress = (TextView) findViewById(R.id.filterPercentage);
		ImageButton decrease = (ImageButton)findViewById(R.id.decrease);
		ImageButton increase = (ImageButton)findViewById(R.id.increase);
		
		// A missing toggle defaults to on, so a first launch starts the filter.
		filterButton.setChecked(PreferenceStore.getBoolean(this, "filterToggle", true));
		
		// A missing strength defaults to 50 and is written straight back, so readers with other
		// defaults, such as scheduleAlarms with 0, then find 50.
		int progress = PreferenceStore.getInt(this, "filterProgress", 50);
		seekBar.setProgress(progress);
		// This write happens before this activity's preference listener is registered below.
		PreferenceStore.putInt(this, "filterProgress", progress);
		float alpha = percentToAlpha(progress);
		seekBarProgress.setText(Integer.toString(progress));
		
		decrease.setOnClickListener(new FilterDecrementListener(this, seekBarProgress, seekBar));
		increase.setOnClickListener(new FilterIncrementListener(this, seekBarProgress, seekBar));
		
		registerPreferenceListener();
		
		Spinner spinner = (Spinner) findViewById(R.id.filter_spinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.filter_array,
	                android.R.layout.simple_spinner_item);
	        // Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        // Apply the adapter to the spinner
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new FilterTypeSelectedListener(this));
		
		// The stored type is used directly as the spinner index, so the order of filter_array must
		// match filterType values 0–3.
		long type = PreferenceStore.getLong(this, "filterType", 0L);
		spinner.setSelection((int)type);
		
		if (filterButton.isChecked()) {
			activeState = 1;
			// If the service already shows an overlay, only its colour is changed, because the
			// service's showOverlay ignores requests while a view exists.
			View overlay = FiltxrService.getOverlayView();
	    	if (overlay != null){
	    		
	    		activeState = 1;
	    		tintView(alpha, overlay);
	    	}
	    	else{
	    		activeState = 1;
	    		// Same FOREGROUND intent as onToggleClicked and the start alarm, with the alpha as
	    		// the "dim" extra.
	    		Intent serviceIntent = new Intent("com.renretec.filtxr.FOREGROUND");
	    		serviceIntent.setClass(this, FiltxrService.class);
	    		serviceIntent.putExtra("dim", alpha);
	    		startService(serviceIntent);
	    	}
	    	
	    	attachSeekListener(seekBar);
		}
		else{
			detachSeekListener(seekBar);
		}	        
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.more, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
    public void onDestroy() {
       
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


	/**
	 * Time and settings open their activities; rate opens this package's store page through a
	 * market: URI; about shows a dialog with the HTML about text.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_time:
			Intent intent = new Intent(FilterActivity.this, TimeActivity.class);
			FilterActivity.this.startActivity(intent);
			return true;
		case R.id.action_preference:
			Intent preferenceIntent = new Intent(FilterActivity.this, SettingsActivity.class);
			FilterActivity.this.startActivity(preferenceIntent);
			return true;
		case R.id.action_rate:
			Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renretec.filtxr"));
			startActivity(rateIntent);
			return true;
		case R.id.action_about:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            SpannableStringBuilder message = new SpannableStringBuilder();
            // Html.fromHtml turns the string's markup into spans, and the LinkMovementMethod set
            // below makes its links clickable.
            message.append(Html.fromHtml(getString(R.string.about_body)));
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			TextView aboutText = (TextView) layoutInflater.inflate(R.layout.dialog_about, null);
			aboutText.setText(message);
			aboutText.setMovementMethod(new LinkMovementMethod());

			builder.setView(aboutText).setTitle(R.string.dialog_title)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								// Empty handler: the OK button only dismisses the dialog, which
								// AlertDialog does by itself.
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});

			// create alert dialog
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			return super.onOptionsItemSelected(item);
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Saves the seek bar position and unregisters the update receiver. The unregister relies on
	 * onResume having registered updateReceiver, which the lifecycle does before every onPause.
	 * Unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	@Override
	public void onPause() {
	    
		if (adView != null) {
            adView.pause();
        }
		super.onPause();
		
		// Persisting here lets scheduleAlarms and FiltxrService read the latest strength.
		PreferenceStore.putInt(this, "filterProgress",((SeekBar) findViewById(R.id.seekBar)).getProgress());
		unregisterReceiver(updateReceiver);
	}
	
	/**
	 * Re-reads toggle, strength and type because the service's notification actions can change
	 * them while this screen is hidden. It then listens for the UPDATE broadcast that the service
	 * sends after each such change.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if (adView != null) {
           adView.resume();
        }
		// Replaces the listener registered in onCreate; see registerPreferenceListener.
		registerPreferenceListener();
		
		((ToggleButton) findViewById(R.id.filterToggle)).setChecked(PreferenceStore.getBoolean(this, "filterToggle", true));
		((SeekBar) findViewById(R.id.seekBar)).setProgress(PreferenceStore.getInt(this, "filterProgress", 50));
		((Spinner) findViewById(R.id.filter_spinner)).setSelection((int)PreferenceStore.getLong(this, "filterType", 0L));
		
		
		IntentFilter filter = new IntentFilter("com.renretec.filtxr.action.UPDATE");
		updateReceiver = new FilterUpdateReceiver(this);
		registerReceiver(updateReceiver, filter);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	}
    
	@Override
	public void onStop(){
		super.onStop();

	}

	/**
	 * The button's state has already flipped when this runs, so isChecked gives the new state. On:
	 * persist it, compute the alpha from the seek bar and start the service. Off: persist it,
	 * remove the overlay through the static call, then stop the service.
	 */
	public void onToggleClicked(View view) {
	    final ToggleButton filterButton = (ToggleButton) findViewById(R.id.filterToggle);
	    SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
	    if (filterButton.isChecked()) {
	        //filter is toggled on
	    	PreferenceStore.putBoolean(this, "filterToggle",true);
	    	activeState = 1;
	    	dimLevel = percentToAlpha(seekBar.getProgress());

	    	Intent serviceIntent = new Intent("com.renretec.filtxr.FOREGROUND");
	    	serviceIntent.setClass(this, FiltxrService.class);
	    	serviceIntent.putExtra("dim", dimLevel);
            startService(serviceIntent);
	    	
	    	attachSeekListener(seekBar);
	    } 
	    else{
	    	activeState = 0;
            PreferenceStore.putBoolean(this,"filterToggle", false);
            // The overlay is removed through the static method before the service is stopped,
            // since stopping the service does not call removeOverlay.
            FiltxrService.removeOverlay();
            stopService(new Intent(this, FiltxrService.class));
            
            detachSeekListener(seekBar);
	    }
	}
}
