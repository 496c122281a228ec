/*
 * On each broadcast it receives, re-arms the repeating update alarm for every widget kind that
 * currently has placed instances.
 */
package com.rsa.transguip.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		DownloadInfoConfigure.updateAllWidgets(context);
	}
}
