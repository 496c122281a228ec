/*
 * Opens the settings screen from the main activity's menu, checks the preference type for each
 * listed key, changes the light theme box and the widget refresh period, and verifies that the
 * main screen restarts with both in effect. A saved host, a device id and a widget are set up
 * first, so the main activity starts normally and there is a widget alarm to read back. Pausing
 * and stopping the settings screen is what finishes the main activity and starts a new one.
 */
package com.rsa.transguip;

import static com.rsa.transguip.HostListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.provider.Settings;
import com.rsa.transguip.appwidget.DownloadInfoWidget;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Space padding on both ends lets contains(" " + key + " ") match whole keys only.
	 */
	static final String TEXTS = " refreshPeriod widgetRefreshPeriod nameLimit tableFontSize ";
	static final String CHECKS = "themeLight useAutoRefresh cutFromHead tableRowsExtraSize selectionOnLeft disableAddTorentDialog"
			+ " assume_local_fs_as_remote use_last_location_as_default hide_files_path_in_add_dialog";

	@Test
	public void settingsChangeWhatTheMainScreenReadsAndRestartIt() {
		String[] host = new String[22];
		Arrays.fill(host, "");
		host[1] = "127.0.0.1";
		host[2] = "1";
		// store() also sets up ActivityHelper's preferences; this host has only an address and
		// port 1.
		store().saveHost(0, host);
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234");
		shadowOf(AppWidgetManager.getInstance(app)).createWidget(DownloadInfoWidget.class, R.layout.widget_main);
		TransGUIActivity main = Robolectric.buildActivity(TransGUIActivity.class).setup().get();
		// Menu item 6 starts the settings screen, whose intent is taken from the next started
		// activity.
		shadowOf(main).clickMenuItem(6);
		ActivityController<TransGUISettingsActivity> c = Robolectric.buildActivity(TransGUISettingsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		TransGUISettingsActivity s = c.get();
		for (String key : (TEXTS + CHECKS).trim().split(" ")) {
			Preference p = s.findPreference(key);
			// Keys from TEXTS must be EditTextPreference and all others CheckBoxPreference; the
			// key names the failing entry.
			assertTrue(key, TEXTS.contains(" " + key + " ") ? p instanceof EditTextPreference : p instanceof CheckBoxPreference);
		}
		// The summary shows the stored value: 600 before the change, 60 after it.
		assertEquals("600", s.findPreference("widgetRefreshPeriod").getSummary());
		tap(s, "themeLight");
		type(s, "widgetRefreshPeriod", "60");
		assertEquals("60", s.findPreference("widgetRefreshPeriod").getSummary());
		// Leaving the settings screen is enough for the main activity to finish and to start
		// itself again.
		c.pause().stop();
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals(TransGUIActivity.class.getName(), restart.getComponent().getClassName());
		TransGUIActivity again = Robolectric.buildActivity(TransGUIActivity.class, restart).setup().get();
		assertEquals(R.style.Theme_Light, (int) shadowOf(again).callGetThemeResId());
		// The 60 typed becomes a 60000 ms repeat interval, 60 × 1000.
		assertEquals(60000, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().interval);
	}
}
