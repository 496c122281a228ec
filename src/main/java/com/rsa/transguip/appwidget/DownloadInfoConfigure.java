/*
 * Lets the user pick a connection and display options for one widget instance. On OK it stores
 * them as one tab-joined string under a per-widget key in the "WidgetConfiguration" preferences
 * file, then starts DownloadInfoService for that widget. The seven settings live in prefValues by
 * position. The screen's preferences are found by the keys "0" to "6", and onPreferenceChange
 * parses a key back into that index to store the edit. Static helpers read, test and delete the
 * stored string for the widget and service classes. They also arm or cancel an inexact repeating
 * alarm that broadcasts the UPDATE action to a widget provider class.
 */
package com.rsa.transguip.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.rsa.transguip.R;
import com.rsa.transguip.ConnectionStore;
import com.rsa.transguip.ActivityHelper;

public class DownloadInfoConfigure extends PreferenceActivity
						implements Preference.OnPreferenceChangeListener, View.OnClickListener {
	/******************************************************************************/
	/*** Configuration ************************************************************/
	/******************************************************************************/
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	/**
	 * Static, and reassigned on every onCreate.
	 */
	private static Resources resources;
	private ActivityHelper appHelper;
	// { connection name, show downloading, show checking, show incomplete, refresh on network connect, Wi-Fi only, refresh on schedule }
	private final String[] prefValues = { "", "true", "", "", "true", "true", "true" };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		/******************************************************************************/
		/*** On Create ****************************************************************/
		/******************************************************************************/
		// Apply UI and localization
		resources = getResources();
		appHelper = new ActivityHelper(this, resources);
		// The theme is applied before super.onCreate and setContentView so the views are inflated
		// with it.
		ActivityHelper.applyTheme(this);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.host_settings);
		
		// Retrieve config
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		// Load UI from XML file
		addPreferencesFromResource(R.xml.widget_settings);
		
		// Configure UI
		Button cancelButton = (Button)findViewById(R.id.bRemove);
		// The layout's remove button is reused here as Cancel.
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(this);
		
		View okButton = findViewById(R.id.bOK);
		okButton.setOnClickListener(this);
        
        // Stays the result unless OK succeeds, so backing out or pressing Cancel reports the
        // configuration as not completed to the widget host.
        setResult(RESULT_CANCELED);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Load preferences
		final int elCount = prefValues.length;
		// Runs on every start and pushes the values held in prefValues into the screen, so edits
		// made earlier in this activity reappear. Indexes with no matching preference are skipped.
		for(int i = 0; i < elCount; i++) {
			final String value = prefValues[i];
			
			// Validate element
			final Preference pref = findPreference(Integer.toString(i));
			if (pref == null) continue;
			
			// Apply to UI
			if (pref instanceof EditTextPreference) {
				final EditTextPreference p = (EditTextPreference)pref;
				p.setText(value);
				p.setSummary(value);
				
				p.setOnPreferenceChangeListener(this);
			} else if (pref instanceof CheckBoxPreference) {
				final CheckBoxPreference p = (CheckBoxPreference)pref;
				p.setChecked(Boolean.parseBoolean(value));
				
				p.setOnPreferenceChangeListener(this);
			} else if (pref instanceof ListPreference) {
				final ListPreference p = (ListPreference)pref;
				// For a list, only the summary reflects the stored value.
				p.setSummary(value);
				
				p.setOnPreferenceChangeListener(this);
				
				// Index 0 is the connection list. Host names serve as both labels and values, so
				// the stored value is the connection name itself.
				if (i == 0) {
					final ConnectionStore connectionStore = new ConnectionStore(ActivityHelper.prefs, ActivityHelper.defaultPrefs);
					
					final String[] connectionNames = connectionStore.getHostNames(null);
					p.setEntries(connectionNames);
					p.setEntryValues(connectionNames);
				}
			}
		}
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String newStrValue;
		if (preference instanceof EditTextPreference ) {
			newStrValue = (String)newValue;
			preference.setSummary(newStrValue);
		} else if (preference instanceof ListPreference) {
			newStrValue = (String)newValue;
			preference.setSummary(newStrValue);
		} else if (preference instanceof CheckBoxPreference) {
			// Checkbox changes are stored as "true" or "false", the form loadSettings readers
			// later pass to Boolean.parseBoolean.
			newStrValue = ((Boolean)newValue).toString();
		} else {
			newStrValue = "";
		}
		// The key must be a number from 0 to 6 so it can index prefValues.
		final int prefKey = (int)Long.parseLong(preference.getKey());
		this.prefValues[prefKey] = newStrValue;
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bOK:
				// Without a connection name the toast is shown and the activity stays open.
				if (prefValues[0].length() == 0) {
					appHelper.showErrorToast(resources.getString(R.string.please_select_connection));
					break;
				}
				
				final Context context = getApplicationContext();
				
				// Create settings from set
				final int widgetId = this.widgetId;
				final String[] prefs = this.prefValues;
				
				SharedPreferences.Editor prefsEditor = context.getSharedPreferences("WidgetConfiguration", Context.MODE_PRIVATE).edit();
				// Each value is followed by a tab. For example,
				// {"Home","true","","","true","true","true"} becomes
				// "Home\ttrue\t\t\ttrue\ttrue\ttrue\t".
				String strPrefs = "";
				for (final String pref: prefs)
					strPrefs += pref + '\t';
				prefsEditor.putString("prefix_" + widgetId, strPrefs);
				// commit writes synchronously, so the service started next can read the settings
				// through loadSettings.
				prefsEditor.commit();
				
				// Trigger update
				Intent serviceIntent = new Intent(context, DownloadInfoService.class);
				serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				// Renders the widget right away instead of waiting for the alarm.
				context.startService(serviceIntent);
				
				// Return to widget manager
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				// RESULT_OK with the same id tells the host the widget is configured.
				setResult(RESULT_OK, resultValue);
				finish();
				break;
			case R.id.bRemove:
				finish();
					break;
		}
	}
	
	/**
	 * Only checks that the key exists, not what it holds.
	 */
	static boolean isConfigured(Context context, int widgetID) {
		SharedPreferences sharedSettings = context.getSharedPreferences("WidgetConfiguration", Context.MODE_PRIVATE);
		return sharedSettings.contains("prefix_" + widgetID);
	}
    
    static String[] loadSettings(Context context, int widgetID) {
    	SharedPreferences sharedSettings = context.getSharedPreferences("WidgetConfiguration", Context.MODE_PRIVATE);
    	final String strSettings = sharedSettings.getString("prefix_" + widgetID, "");
    	
    	// Splits on tabs into seven fields. Text after the last tab is dropped. For example,
    	// "Home\ttrue\t" gives {"Home","true","","","","",""}, and a missing key ("") gives seven
    	// empty strings.
    	final String[] settings = new String[7];
    	String buf = "";
		for(int i = 0, j = 0; i < strSettings.length(); i++) {
			final char cur = strSettings.charAt(i);
			
			if (cur == '\t') {
				settings[j++] = buf;
				// Stops at the seventh field so any further tabs cannot overrun the array.
				if (j == settings.length) break;
				buf = "";
				continue;
			}
			
			buf += cur;
		}
		// Fills every field not reached by the split with "".
		for(int i = 0; i < settings.length; i++)
			if (settings[i] == null) {
				settings[i] = "";
			}
		
		return settings;
    }
    
    static void clearSettings(Context context, int widgetID) {
		final SharedPreferences sharedSettings = context.getSharedPreferences("WidgetConfiguration", Context.MODE_PRIVATE);
		final SharedPreferences.Editor prefsEditor = sharedSettings.edit();
		prefsEditor.remove("prefix_" + widgetID);
		prefsEditor.commit();
	}
    
    public static void scheduleUpdate(Context context, Class<?> widgetClass) {
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	
    	final SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // The period is stored as seconds in a string, for example the default "600" becomes
        // 600000 ms. A non-numeric value throws NumberFormatException.
        final long widgetRefreshPeriod = Long.parseLong(appSettings.getString("widgetRefreshPeriod", "600")) * 1000L; // To ms

    	PendingIntent pendingIntent = createUpdateIntent(context, widgetClass);
    	// createUpdateIntent builds an equal intent each time, so this removes any alarm set
    	// earlier for the same class. A period of zero or less therefore just leaves no alarm.
    	alarmManager.cancel(pendingIntent); // Cancels previous update
		
    	if (widgetRefreshPeriod > 0) {
			// The first firing is due immediately, then roughly every period; RTC does not wake
			// the device.
			alarmManager.setInexactRepeating(AlarmManager.RTC,
					System.currentTimeMillis(), widgetRefreshPeriod, pendingIntent);
			Log.d(widgetClass.getName(), "scheduleUpdate set to " + widgetRefreshPeriod);
    	}
	}
    
    /**
     * Touches the alarm only for provider classes that have placed instances; classes with none
     * keep whatever alarm they had.
     */
    public static void updateAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		// Standard widget
		int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, DownloadInfoWidget.class));
		if (ids.length > 0) scheduleUpdate(context, DownloadInfoWidget.class);
		
		// Large widget
		ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, DownloadInfoWidgetLarge.class));
		if (ids.length > 0) scheduleUpdate(context, DownloadInfoWidgetLarge.class);
    }
    
    private static PendingIntent createUpdateIntent(Context context, Class<?> widgetClass) {
    	Intent updateIntent = new Intent(context, widgetClass);
		updateIntent.setAction("com.rsa.transguip.action.UPDATE");
		// Request code 0 and an explicit component make the PendingIntent identical for a given
		// class, which lets cancelUpdate match what scheduleUpdate set.
		return PendingIntent.getBroadcast(context, 0, updateIntent, 0);
    }
    
    public static void cancelUpdate(Context context, Class<?> widgetClass) {
    	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	
    	alarmManager.cancel(createUpdateIntent(context, widgetClass));
    	Log.d(widgetClass.getName(), "clearUpdate");
    }
    
}
