/*
 * Runs the download-info app widget end to end against one TestDaemon shared by the whole class:
 * the configuration screen, the refresh service that fills the widget's views, completion
 * notifications, and the broadcasts that start the service. Widgets are created through
 * Robolectric's AppWidgetManager shadow, and their settings are written straight into the
 * WidgetConfiguration preferences. update runs the service once and waits for its executor, so
 * each test sees the finished views. Hosts are stored through store() and the UI is driven with
 * tap and idle from HostListActivityTest.
 */
package com.rsa.transguip.appwidget;

import static com.rsa.transguip.HostListActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.rsa.transguip.*;
import com.rsa.transguip.model.Response;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadInfoTest {
	/**
	 * Shared by all tests; it holds a running torrent "dl" and a paused one "stopped", added once
	 * in daemon().
	 */
	static TestDaemon d;
	static File src;
	Application app = RuntimeEnvironment.getApplication();
	ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@BeforeClass
	public static void daemon() throws Exception {
		d = TestDaemon.start(null, null);
		src = new File(d.downloadDir, "src");
		src.mkdir();
		add("dl", false);
		add("stopped", true);
	}

	@AfterClass
	public static void stop() {
		d.close();
	}

	/**
	 * Builds a torrent from files under src and adds it over RPC. The returned text is the start
	 * of an argument object, such as {"ids":[3], left open so callers can append more fields and
	 * the closing brace.
	 */
	static String add(String name, boolean paused) throws Exception {
		byte[] t = Files.readAllBytes(TestDaemon.makeTorrent(src, name, name).toPath());
		return "{\"ids\":[" + d.rpc("torrent-add", "{\"paused\":" + paused + ",\"metainfo\":\"" + Base64.getEncoder().encodeToString(t)
				+ "\"}").getAsJsonObject("arguments").getAsJsonObject("torrent-added").get("id") + "]";
	}

	int widget(String... settings) {
		int id = widgets.createWidget(DownloadInfoWidget.class, R.layout.widget_main);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app, DownloadInfoWidget.class);
		widgets.putWidgetInfo(id, info);
		// Settings are joined with tabs and end with one more tab, stored under "prefix_" plus the
		// widget id.
		app.getSharedPreferences("WidgetConfiguration", 0).edit().putString("prefix_" + id, String.join("\t", settings) + "\t").commit();
		return id;
	}

	/**
	 * The service's private executor is shut down and awaited for up to 20 s, so the refresh has
	 * finished before the widget's views are read.
	 */
	View update(int id) throws Exception {
		ExecutorService e = ReflectionHelpers.getField(Robolectric.buildService(DownloadInfoService.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).create().startCommand(0, 1).get(), "executor");
		e.shutdown();
		assertTrue(e.awaitTermination(20, TimeUnit.SECONDS));
		return widgets.getViewFor(id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Torrent rows are read by their name field and message rows, which are TextViews, by their
	 * info text; the sort makes the result independent of order.
	 */
	static String rows(View v) {
		ViewGroup rows = v.findViewById(R.id.rlDownloadData);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			names.add(text(row, row instanceof TextView ? R.id.tWidgetInfo : R.id.tActiveName));
		}
		Collections.sort(names);
		return names.toString();
	}

	@Test
	public void configureListsHostsSavesAndStartsService() {
		ConnectionStore s = store();
		s.saveHost(0, d.hostRecord("A"));
		s.saveHost(1, d.hostRecord("B"));
		// a host once opened on its settings screen
		Robolectric.buildActivity(HostSettingsActivity.class, new Intent().putExtra("host_", d.hostRecord("A"))).setup();
		DownloadInfoConfigure c = Robolectric.buildActivity(DownloadInfoConfigure.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).setup().get();
		assertEquals("[A, B]", Arrays.toString(((ListPreference) c.findPreference("0")).getEntries()));
		// With no host picked, OK must keep the screen open and show the please-select toast.
		c.findViewById(R.id.bOK).performClick();
		assertFalse(c.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(c.getString(R.string.please_select_connection)));
		// Picking list item 1 selects host B.
		tap(c, "0");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		c.findViewById(R.id.bOK).performClick();
		assertTrue(c.isFinishing());
		// The saved settings must start with the chosen host, and pressing OK must also start the
		// refresh service for widget 7.
		assertEquals("[B, true, , , true, true, true]", Arrays.toString(DownloadInfoConfigure.loadSettings(app, 7)));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadInfoService.class.getName(), started.getComponent().getClassName());
		assertEquals(7, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}

	@Test
	public void serviceShowsSpeedsAndTorrentsAsFlagsSay() throws Exception {
		store().saveHost(0, d.hostRecord("A"));
		// With these flags only the running torrent is listed and the download speed is zero. A
		// "true" in the fourth field adds the paused torrent, and a "true" in the third field
		// leaves no torrent to show.
		View v = update(widget("A", "true", "", ""));
		assertEquals("A", text(v, R.id.tConnectionName));
		assertEquals("D: " + Response.Speed2Str(0), text(v, R.id.tDownloadSpeed));
		assertEquals("[dl]", rows(v));
		assertEquals("[dl, stopped]", rows(update(widget("A", "", "", "true"))));
		assertEquals("[" + app.getString(R.string.no_torrents_for_display) + "]", rows(update(widget("A", "", "true", ""))));
	}

	@Test
	public void serviceShowsErrorForUnknownOrUnreachableHost() throws Exception {
		String[] h = d.hostRecord("A");
		// Port 1 makes host A unreachable, while host X has no stored record at all; the two give
		// different errors.
		h[2] = "1";
		store().saveHost(0, h);
		View v = update(widget("X", "true"));
		assertEquals("[Connection X is not configured]", rows(v));
		v = update(widget("A", "true"));
		assertTrue(rows(v), rows(v).contains("Exception"));
		assertEquals("", text(v, R.id.tDownloadSpeed));
	}

	@Test
	public void torrentSeenDownloadingThenCompleteNotifiesOnce() throws Exception {
		store().saveHost(0, d.hostRecord("A"));
		String fin = add("fin", true);
		int id = widget("A", "true");
		update(id);
		d.rpc("torrent-set-location", fin + ",\"location\":\"" + src + "\"}");
		d.rpc("torrent-verify", fin + "}");
		// Waits up to 200 × 100 ms = 20 s for verification to find the data already in src and
		// report percentDone 1.
		for (int i = 0; !d.rpc("torrent-get", fin + ",\"fields\":[\"percentDone\"]}").toString().contains("\"percentDone\":1"); i++) {
			assertTrue(i < 200);
			Thread.sleep(100);
		}
		// Two refreshes after completion must still leave one notification, naming the torrent.
		update(id);
		update(id);
		ShadowNotificationManager n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, n.size());
		assertEquals("fin", n.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/**
	 * Checks only whether the broadcast caused any service start, not which service.
	 */
	void broadcast(Intent i, boolean starts) {
		app.sendBroadcast(i);
		idle();
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(starts, s != null);
	}

	@Test
	public void scheduleAndConnectivityStartServiceAsFlagsSay() {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		Intent alarm = new Intent(app, DownloadInfoWidget.class).setAction("com.rsa.transguip.action.UPDATE");
		Intent net = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile);
		// Here the alarm starts the service but a mobile connectivity change does not. With the
		// next flags a mobile change still starts nothing, and a Wi-Fi change does.
		int id = widget("A", "", "", "", "", "", "true");
		broadcast(alarm, true);
		broadcast(net, false);
		DownloadInfoConfigure.clearSettings(app, id);
		widget("A", "", "", "", "true", "true", "");
		broadcast(net, false);
		// putExtra changes the same intent, so this sends it again with Wi-Fi in place of mobile.
		broadcast(net.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi), true);
	}

	@Test
	public void bootSchedulesRefresh() {
		widget("A");
		// Clears any alarm set when the widget was created, so only the boot broadcast can
		// schedule one.
		DownloadInfoConfigure.cancelUpdate(app, DownloadInfoWidget.class);
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertNull(am.getNextScheduledAlarm());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// 600000 ms is a ten-minute repeat interval.
		assertEquals(600000, am.peekNextScheduledAlarm().interval);
	}
}
