/*
 * Background service that refreshes one widget per start request. onStartCommand queues an
 * UpdateTask on a cached thread pool for each intent carrying a non-negative widget id. Each task
 * loads that widget's stored settings, resolves the connection name to a host index in
 * ConnectionStore and configures its own RpcClient. It then asks the server for session statistics
 * and then the torrent list. The results, or an error text, are drawn into the widget's
 * RemoteViews, and the start is released with stopSelf(startId). Torrents seen unfinished are
 * remembered in a static set shared by all tasks, so a "download complete" notification is posted
 * when one is later seen finished.
 */
package com.rsa.transguip.appwidget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.rsa.transguip.R;
import com.rsa.transguip.TransGUIActivity;
import com.rsa.transguip.ConnectionStore;
import com.rsa.transguip.RpcClient;
import com.rsa.transguip.LicenseGuard;
import com.rsa.transguip.model.ArgumentsReq;
import com.rsa.transguip.model.Request;
import com.rsa.transguip.model.Response;
import com.rsa.transguip.model.Torrent;
import com.rsa.transguip.model.TorrentComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadInfoService extends Service {
	/******************************************************************************/
	/*** Service ******************************************************************/
	/******************************************************************************/
	
	final class UpdateTask implements Runnable {
		/**
		 * The constructor starts at stateSessionStats and a successful reply moves it to
		 * stateTorrentGet. A reply in stateSessionGet falls to the default branch and ends the
		 * task.
		 */
		final private int stateSessionGet = 0;
		final private int stateSessionStats = 1;
		final private int stateTorrentGet = 2;
		
		/**
		 * Passed to stopSelf so the service stops only when this is the most recent start request.
		 */
		int startId;
		String[] prefs;
		
		private int state;
		
		/**
		 * Host index from ConnectionStore. It is still 0 when the task exits before the lookup,
		 * and it feeds both the launch intent and the notification key.
		 */
		private int connectionId;
		
		private long uploadSpeed;
		private long downloadSpeed;
		private List<Torrent> torrents;
		
		int widgetId;
		
		RpcClient rpcClient;
		
		public UpdateTask(int widgetId, int startId) {
			this.widgetId = widgetId;
			this.startId = startId;
			this.state = stateSessionStats;
			
			// Each task gets its own client, so concurrent tasks do not share connection settings.
			rpcClient = new RpcClient(LicenseGuard.getSignatureHash(getApplicationContext()));
		}
		
		@Override
		public final void run() {
			// Load config
			prefs = DownloadInfoConfigure.loadSettings(getApplicationContext(), widgetId);
			
			final String connectionName = prefs[0];
			
			// Quick validation
			if (connectionName.length() == 0) {
				updateWidgetView(resources.getString(R.string.no_connection_selected));
				return;
			}
			
			// Create connection
			connectionId = connectionStore.findHostIndex(connectionName);
			// A negative index means the stored name is not among the store's hosts.
			if (connectionId < 0) {
				updateWidgetView(resources.getString(R.string.connection_) + connectionName +
						resources.getString(R.string.has_not_configured));
				return;
			}
			
			// Must run before the first fetch so the client targets the chosen host.
			connectionStore.loadHostSettings(connectionId, rpcClient);
			
			// One request per pass. The loop ends after the torrent list is handled or on the
			// first error.
			while(true) {
				// Prepare to fetch
				Request request = new Request();

				switch(state) {
					case stateSessionGet:
						request.method = "session-get";
						break;
					case stateSessionStats:
						request.method = "session-stats";
						break;
					case stateTorrentGet:
						request.method = "torrent-get";
						// Asks only for the fields that rendering, sorting and notifications use.
						request.arguments = new ArgumentsReq();
						request.arguments.fields = new ArrayList<String>();
						request.arguments.fields.add("id");
						request.arguments.fields.add("name");
						request.arguments.fields.add("status");
						request.arguments.fields.add("queuePosition");
						request.arguments.fields.add("percentDone");
						request.arguments.fields.add("recheckProgress");
						request.arguments.fields.add("eta");
						break;
				}

				// Fetch
				final Response response = rpcClient.fetch(request);
				if (response == null) {
					// A null response means the client failed; its error text is shown instead,
					// and break ends run.
					updateWidgetView(rpcClient.error);
					break;
				}

				// Any result other than "success" is shown verbatim.
				if (!response.result.contentEquals("success")) {
					updateWidgetView(response.result);
					break;
				}
				
				// Post process
				switch(state) {
					case stateSessionStats:
						downloadSpeed = response.arguments.downloadSpeed;
						uploadSpeed = response.arguments.uploadSpeed;
						state = stateTorrentGet;
						break;
					case stateTorrentGet:
						torrents = response.arguments.torrents;
						// Draws the widget, then checks for finished torrents.
						updateWidgetView(null);
						// Tasks of several widgets run at once and share the static set and counter.
						synchronized (notifiedTorrents) { notifyFinishedTorrents(); }
						
						return;
					default:
						return;
				}
			}
		}
		
		/**
		 * A null message draws the fetched data in green; any other message replaces the data with
		 * that text in red. Every call ends with stopSelf(startId).
		 */
		private void updateWidgetView(String message) {
			final Context ctx = getApplicationContext();
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ctx);
			final RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.widget_main);
			
			// Update commons
			views.setTextViewText(R.id.tConnectionName, prefs[0]);
			views.setTextViewText(R.id.tRefreshDate, new SimpleDateFormat("HH:mm").format(new Date()));
			// Clears the previous rows before new ones are added.
			views.removeAllViews(R.id.rlDownloadData);
			
			if (message == null) {
				// Update
				views.setTextColor(R.id.tRefreshDate, 0xFF00C000);
				views.setTextViewText(R.id.tDownloadSpeed, resources.getString(R.string.d) + Response.Speed2Str(downloadSpeed));
				views.setTextViewText(R.id.tUploadSpeed, resources.getString(R.string.u) + Response.Speed2Str(uploadSpeed));
				
				int loadedTorrents = 0;
				
				if (torrents != null) {
					final boolean showDownloading = Boolean.parseBoolean(prefs[1]);
					final boolean showChecking = Boolean.parseBoolean(prefs[2]);
					final boolean showIncomplete = Boolean.parseBoolean(prefs[3]);
					
					final TorrentComparator torrentComparator = new TorrentComparator();
					torrentComparator.sortFieldID = 55;
					torrentComparator.sortOrder = true;
					
					Collections.sort(torrents, torrentComparator);
					
					RemoteViews item;
					for (final Torrent torrent: torrents) {
						// && binds tighter than ||, so a torrent is shown as a download row if it
						// is downloading with showDownloading, or under 100% with showIncomplete.
						// A checking torrent at 40% with showIncomplete on therefore gets a
						// download row, not a check row.
						if (torrent.isDownloading() && showDownloading || torrent.percentDone < 1.0D && showIncomplete) {
							loadedTorrents++;
							item = new RemoteViews(ctx.getPackageName(), R.layout.widget_item_download);
							item.setTextViewText(R.id.tActiveName, torrent.name);
							// Fraction to percent, truncated: 0.735 becomes 73.
							item.setProgressBar(R.id.pbActiveDownload, 100, (int)(torrent.percentDone*100D), false);
							item.setTextViewText(R.id.tETA, torrent.toString(15));
							views.addView(R.id.rlDownloadData, item);
						} else if (torrent.isChecking() && showChecking) {
							loadedTorrents++;
							
							item = new RemoteViews(ctx.getPackageName(), R.layout.widget_item_check);
							item.setTextViewText(R.id.tActiveName, torrent.name);
							item.setProgressBar(R.id.pbActiveDownload, 100, (int)(torrent.recheckProgress*100D), false);
							views.addView(R.id.rlDownloadData, item);
						}
					}
				}
				
				// A placeholder row is added when no torrent passed the filters, or no list
				// arrived.
				if (loadedTorrents == 0) {
					final RemoteViews nothings = new RemoteViews(ctx.getPackageName(), R.layout.widget_items_info);
					nothings.setTextViewText(R.id.tWidgetInfo, resources.getString(R.string.no_torrents_for_display));
					views.addView(R.id.rlDownloadData, nothings);
				}
			} else {
				// Error or message instead of update
				views.setTextColor(R.id.tRefreshDate, 0xFFC00000);
				views.setTextViewText(R.id.tDownloadSpeed, "");
				views.setTextViewText(R.id.tUploadSpeed, "");
				
				final RemoteViews nothings = new RemoteViews(ctx.getPackageName(), R.layout.widget_items_info);
				nothings.setTextViewText(R.id.tWidgetInfo, message);
				views.addView(R.id.rlDownloadData, nothings);
			}
			
			// Re-register "update UI now"
			final Intent intentUpdate = new Intent().setComponent(appWidgetManager.getAppWidgetInfo(widgetId).provider);
			intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId});
			final PendingIntent pendingUpdate = PendingIntent.getBroadcast(
					ctx, widgetId, intentUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.bWidgetRefresh, pendingUpdate);
			
			// Register activity start
			final Intent launchIntent = new Intent(ctx, TransGUIActivity.class);
			// Opens the app on the host this widget shows.
			launchIntent.putExtra("hostID", connectionId);
			final PendingIntent activityIntent = PendingIntent.getActivity(ctx, widgetId, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			views.setOnClickPendingIntent(R.id.flDownloadData, activityIntent);
			appWidgetManager.updateAppWidget(widgetId, views);
			
			stopSelf(startId);
		}
		
		private void notifyFinishedTorrents() {
			if (torrents == null) return;
			
	        long id;
			for (final Torrent torrent: torrents) {
				// Host index in the high 32 bits plus torrent id keeps equal ids on different
				// hosts apart. For example, host 2 and torrent 5 give 8589934597.
				id = (((long)connectionId) << 32) + torrent.id;
				
				// Unfinished torrents are recorded. A torrent first seen already complete is never
				// in the set, so it gets no notification.
				if (torrent.isDownloading() || torrent.percentDone < 1.0D) {
					notifiedTorrents.add(id);
					continue;
				}
				
				if (torrent.percentDone == 1D && notifiedTorrents.contains(id)) {
					// Removed before notifying, so the same completion is announced once.
					notifiedTorrents.remove(id);
					
					final String contentTitle = resources.getString(R.string.download_complete);
					final String contentText = torrent.name;
					
		    		final long when = System.currentTimeMillis();
		    		final Context context = getApplicationContext();
		    		final NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		    		
		    		final Intent notificationIntent = new Intent(context, TransGUIActivity.class);
		    		final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		    		
		    		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ico_status_complete).setTicker(contentTitle)
		    				.setWhen(when).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    		notification.defaults |= Notification.DEFAULT_SOUND;
		    		
		    		// The counter gives each notification its own id, so later ones do not replace
		    		// earlier ones. It is guarded by the synchronized block around this method.
		    		notificationManager.notify(notificationId++, notification);
				}
			}
		}
	}
	
	/**
	 * Static, so the set and counter are shared by all tasks and outlive a single service
	 * instance, but not the process.
	 */
	static private HashSet<Long> notifiedTorrents = new HashSet<Long>();
	static private int notificationId = 0;
	
	private ExecutorService executor;
	private Resources resources;
	private ConnectionStore connectionStore;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Tasks for several widgets can run at the same time on separate threads.
		executor = Executors.newCachedThreadPool();
		
		resources = getResources();
		
		// The connection list comes from the preferences file named by the prefs_file string,
		// together with the default preferences.
		final SharedPreferences sharedNetParams = getSharedPreferences(resources.getString(R.string.prefs_file), Context.MODE_PRIVATE);
		final SharedPreferences appNetParams = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		connectionStore = new ConnectionStore(sharedNetParams, appNetParams);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service after killing it.
		if (intent != null) {
			// Intents without an id give -1 and queue no task.
			final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
			
	        if (widgetId >= 0) {
	        	final UpdateTask updateTask = new UpdateTask(widgetId, startId);
	        	executor.execute(updateTask);
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
