/*
 * Shows a host's 22 string fields as preferences keyed "0" to "21", keeps that array in step with
 * text edits, and hands it back through the launching intent. onCreate loads the array from the
 * "host_" extra and must run before any listener, since they all use it. OK checks fields 1, 2, 5
 * and 9, copies the checkbox states of keys "6" and "7" into the array, and finishes with
 * RESULT_OK. Remove asks for confirmation and finishes with RESULT_FIRST_USER.
 */
package com.rsa.transguip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;

/** Allows user to add or edit host settings. */
public class HostSettingsActivity extends PreferenceActivity
	implements View.OnClickListener, Preference.OnPreferenceChangeListener {
 	/**
 	 * Indexed by preference key and changed in place; the same array is put back into the result
 	 * intent on OK.
 	 */
 	private String[] hostValues;
 	private static Resources resources;
 	private ActivityHelper helper;

	public void onCreate(Bundle savedInstanceState) {
		ActivityHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		resources = getResources();
		helper = new ActivityHelper(this, resources);

		setContentView(R.layout.host_settings);
		addPreferencesFromResource(R.xml.host_settings);

		Intent settingsIntent = getIntent();
		hostValues = settingsIntent.getStringArrayExtra("host_");

		int param;
		Preference pref;
		// Indexes with no matching preference are skipped, so their values pass through untouched;
		// the array must hold at least 22 entries.
		for (param = 0; param < 22; param++) {
			String key = Long.toString(param);
			String value = hostValues[param];
			pref = findPreference(key);
			if (pref != null) {
				if (pref instanceof EditTextPreference) {
					EditTextPreference etPref = (EditTextPreference) pref;
					etPref.setText(value);
					// Records the value in hostValues and shows it as the summary.
					setHostValue(etPref, value);
					etPref.setOnPreferenceChangeListener(this);
				}
				else if (pref instanceof CheckBoxPreference) {
					((CheckBoxPreference)pref).setChecked(Boolean.parseBoolean(value));
				}
			}
		}
		setTitle(resources.getString(R.string.connection_settings) + " - " + hostValues[0]);

		findViewById(R.id.bRemove).setOnClickListener(this);
		findViewById(R.id.bOK).setOnClickListener(this);
	}

 	/* Sets host parameter.
 	 * 
 	 * @param pref Preference. The host parameter number is stored in the
 	 * preference key.
 	 * 
 	 * @param value Value to be set.
 	 */
 	private void setHostValue(Preference pref, String value) {
 		// The key is the decimal field index, so key "11" writes hostValues[11].
 		int param = (int) Long.parseLong(pref.getKey());
 		String sValue = value;
 		hostValues[param] = sValue;
 		// Only the summary is masked; hostValues keeps the real text, and an empty value shows as
 		// empty.
 		if ((param == 4 || param == 11) && sValue.length() > 0) {
 			// Secure password fields
 			sValue = "****";
 		}
 		pref.setSummary(sValue);
 	}

	/** Handles preference edit. */
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		setHostValue(pref, (String) newValue);
		// Returning true lets the preference keep the new value.
		return true;
	}

	/** Called when user hits OK or Remove button. */
	public void onClick(View v) {
		final Intent hostIntent = getIntent();
		switch (v.getId()) {
 		case R.id.bRemove:
 			AlertDialog.Builder toRemove = ActivityHelper.createDialogBuilder(this);
 			toRemove.setTitle(resources.getString(R.string.confirmation));
 			String question = resources.getString(R.string.are_you_sure_to_remove) + hostValues[0] + "?";
 			toRemove.setMessage(question);
 			toRemove.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
 				public final void onClick(DialogInterface dialog, int whichButton) {
 					// result code 1: remove the host
 					setResult(RESULT_FIRST_USER, hostIntent);
 					finish();
 				}
 			});
 			toRemove.setNegativeButton(android.R.string.cancel, null);
 			toRemove.show();
 			break;

 		case R.id.bOK:
 			// Each failed check shows a toast and breaks out, so the activity stays open and only
 			// the first problem is reported.
 			if (hostValues[1].length() == 0) {
 				helper.showErrorToast(resources.getString(R.string.remote_host) + resources.getString(R.string.should_not_be_empty));
 				break;
 			}
 			if (!ActivityHelper.isNumeric(hostValues[2])) {
 				helper.showErrorToast(resources.getString(R.string.tcp_port) + resources.getString(R.string.should_be_a_numeric));
 				break;
 			}
 			if (!ActivityHelper.isNumeric(hostValues[5])) {
 				helper.showErrorToast(resources.getString(R.string.connection_timeout) + resources.getString(R.string.should_be_a_numeric));
 				break;
 			}
 			if (!ActivityHelper.isNumeric(hostValues[9])) {
 				helper.showErrorToast(resources.getString(R.string.tcp_port) + resources.getString(R.string.should_be_a_numeric));
 				break;
 			}
 			// Checkboxes have no change listener, so their states are read only at this point.
 			hostValues[6] = Boolean.toString(((CheckBoxPreference) findPreference("6")).isChecked());
 			hostValues[7] = Boolean.toString(((CheckBoxPreference) findPreference("7")).isChecked());
 			hostIntent.putExtra("host_", hostValues);
 			setResult(RESULT_OK, hostIntent);
 			finish();
 			break;
		}
	}
}
