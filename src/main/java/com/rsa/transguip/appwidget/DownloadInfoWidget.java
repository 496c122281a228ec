/*
 * App widget provider that decides when each configured instance is refreshed and hands the work
 * to DownloadInfoService. Enabling the first instance arms the repeating alarm, disabling the last
 * cancels it, and deleting instances drops their stored settings. Alarm and connectivity
 * broadcasts both go through refreshOnNetworkChange. It starts the service only for instances
 * whose stored flags allow a refresh on the current connected network.
 */
package com.rsa.transguip.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class DownloadInfoWidget extends AppWidgetProvider {
	/******************************************************************************/
	/*** Widget *******************************************************************/
	/******************************************************************************/
    
	final String logTag = getClass().getName();
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for(int widgetID: appWidgetIds) {
			Log.d(logTag, "onUpdate ID: " + widgetID);
			
			// Instances whose configuration has not been saved yet are skipped.
			if (DownloadInfoConfigure.isConfigured(context, widgetID)) {
				Intent serviceIntent = new Intent(context.getApplicationContext(), DownloadInfoService.class);
				serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
				context.startService(serviceIntent);
			}
		}
	}
	
	private void refreshOnNetworkChange(Context context, NetworkInfo netInfo, boolean isAlarmScheduled) {
		if (netInfo == null) return;
		if (!netInfo.isConnected()) return;
		
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Built from the runtime class, so the large subclass finds only its own instances.
		final ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
	    final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	    
	    for (int widgetID: appWidgetIds) {
			if (!DownloadInfoConfigure.isConfigured(context, widgetID)) continue;
			
			final String[] prefs = DownloadInfoConfigure.loadSettings(context, widgetID);
			
			final boolean refreshOnNetworkConnect = Boolean.parseBoolean(prefs[4]);
			final boolean wifiOnly = Boolean.parseBoolean(prefs[5]);
			final boolean refreshOnSchedule = Boolean.parseBoolean(prefs[6]);
			
			// For example, with network refresh off and scheduled refresh on, an alarm refreshes
			// the widget but a new connection does not.
			if (!(refreshOnNetworkConnect || isAlarmScheduled && refreshOnSchedule)) continue;
			// Wi-Fi-only blocks other network types for both triggers.
			if (wifiOnly && netInfo.getType() != ConnectivityManager.TYPE_WIFI) continue;
			
			Log.d(logTag, "onUpdate ID: " + widgetID + ", by: " + (isAlarmScheduled ? "AlarmManger" : "ConnectivityManager"));
			
			Intent serviceIntent = new Intent(context.getApplicationContext(), DownloadInfoService.class);
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
			context.startService(serviceIntent);
		}
	}
	
	@Override
	public void onEnabled(Context context) {
		Log.d(logTag, "onEnabled");
		
		DownloadInfoConfigure.scheduleUpdate(context, this.getClass());
	}
	
	@Override
	public void onDisabled(Context context) {
		DownloadInfoConfigure.cancelUpdate(context, this.getClass());
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		int N = appWidgetIds.length;
		for (int i=0; i<N; i++)
			DownloadInfoConfigure.clearSettings(context, appWidgetIds[i]);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String receivedAction = intent.getAction();
		
		if ("com.rsa.transguip.action.UPDATE".equals(receivedAction)) { // Scheduled update
			final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Scheduled refreshes check the currently active network; with none, nothing is
			// refreshed.
			refreshOnNetworkChange(context, manager.getActiveNetworkInfo(), true);
		} else {
			// The base class dispatches the standard widget broadcasts to onUpdate, onEnabled,
			// onDisabled and onDeleted.
			super.onReceive(context, intent);
			
			if (intent.getExtras() != null) { // Connectivity manager
				// Any other broadcast with extras is treated as a connectivity change. Without a
				// network-info extra it is ignored.
				final NetworkInfo nwInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (nwInfo != null && nwInfo.isConnected()) {
					Log.i(logTag, "Network " + nwInfo.getTypeName() + " connected");
					refreshOnNetworkChange(context, nwInfo, false);
				}
			}
		}
	}
	
}
