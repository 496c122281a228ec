/*
 * Shows the settings screen from an XML resource. Each listed text preference's summary mirrors
 * its stored value, and a fallback is written when nothing is stored yet. Leaving the screen
 * restarts the activity held by ActivityHelper so new settings take effect.
 */
package com.rsa.transguip;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class TransGUISettingsActivity extends PreferenceActivity {
	private SummaryChangeListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate builds the views, or it won't apply.
		ActivityHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.transgui_settings);
		listener = new SummaryChangeListener();
		setPreferenceDefault("refreshPeriod", "60");
		setPreferenceDefault("widgetRefreshPeriod", "600");
		setPreferenceDefault("nameLimit", "");
		setPreferenceDefault("tableFontSize", "120");
	}

	private void setPreferenceDefault(String key, String defValue) {
		EditTextPreference preference = (EditTextPreference) findPreference(key);
		if (preference != null) {
			preference.setOnPreferenceChangeListener(listener);
			// A null result means the key was never saved. setText then stores the default, so
			// later reads find it.
			String value = ActivityHelper.defaultPrefs.getString(key, null);
			if (value == null) {
				preference.setText(defValue);
				preference.setSummary(defValue);
			} else {
				preference.setSummary(value);
			}
		}
	}

	public final class SummaryChangeListener implements
			Preference.OnPreferenceChangeListener {
		@Override
		public final boolean onPreferenceChange(Preference preference,
				Object newValue) {
			// Returning true lets the new value persist as well as update the summary.
			preference.setSummary((String) newValue);
			return true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, even when nothing changed.
		ActivityHelper.restartActivity(ActivityHelper.activity);
	}
}
