/*
 * Tests the main torrent screen end to end against one daemon without authentication, shared by
 * the class, with test torrents added through TestDaemon.rpc and their files in a temp folder. The
 * licence URL is pointed at loopback port 1 before the daemon starts. host() resets state before
 * each test: all torrents removed with their data, alternative speed off, a device id, host 0
 * pointing at the daemon, and a hostRPC entry that keeps the RPC version warning away. Tests drive
 * the activity through menu and context item ids, dialogs and table rows, then check both what the
 * daemon holds and what the table shows; settle() is the sync point, waiting until the progress
 * bar is gone.
 */
package com.rsa.transguip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen jobs 1 to 8 against a local transmission-daemon. */
@RunWith(RobolectricTestRunner.class)
public class TransGUIActivityTest {
	static TestDaemon d;
	static File tmp;
	Context c = RuntimeEnvironment.getApplication();
	SharedPreferences prefs, defPrefs;
	TransGUIActivity a;

	@BeforeClass
	public static void daemon() throws Exception {
		// Set before any activity starts, so every licence request in this class goes to loopback
		// port 1.
		System.setProperty("license.url", "http://127.0.0.1:1/");
		d = TestDaemon.start(null, null);
		tmp = Files.createTempDirectory("tgui").toFile();
	}

	@AfterClass
	public static void stop() {
		d.close();
	}

	@Before
	public void host() throws Exception {
		// Without ids, torrent-remove applies to every torrent in the daemon.
		d.rpc("torrent-remove", "{\"delete-local-data\":true}");
		d.rpc("session-set", "{\"alt-speed-enabled\":false}");
		prefs = c.getSharedPreferences(c.getString(R.string.prefs_file), 0);
		defPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		// a device has an id, which the licence check reads
		android.provider.Settings.Secure.putString(c.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "1234");
		// The daemon has no user, so the record's user and password are empty strings.
		new ConnectionStore(prefs, defPrefs).saveHost(0, d.hostRecord("h0"));
		// the RPC version warning is off unless a test clears this
		prefs.edit().putString("hostRPC", "http://127.0.0.1:" + d.port + "/transmission/rpc16").commit();
	}

	TransGUIActivity start(Intent i) throws Exception {
		a = Robolectric.buildActivity(TransGUIActivity.class, i).setup().get();
		settle();
		return a;
	}

	TransGUIActivity start() throws Exception {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Runs the main looper until no request of the activity is pending. */
	void settle() throws Exception {
		View bar = a.findViewById(R.id.progressBar1);
		// Up to 1200 rounds of 25 ms, about 30 s; the test fails if the bar never turns GONE.
		for (int i = 0; i < 1200; i++, Thread.sleep(25)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (bar.getVisibility() == View.GONE) return;
		}
		fail("no answer");
	}

	static int add(String name, boolean paused, File dir, String... files) throws Exception {
		File t = TestDaemon.makeTorrent(dir, name, files);
		// paused true leaves the torrent stopped; false starts it, and the loop below waits for
		// its verification.
		JsonObject r = d.rpc("torrent-add", "{\"filename\":\"" + t + "\",\"paused\":" + paused + "}");
		int id = r.getAsJsonObject("arguments").getAsJsonObject("torrent-added").get("id").getAsInt();
		// a started torrent is verified first
		for (int i = 0; i < 600 && !paused && get(id).get("status").getAsInt() < 4; i++) Thread.sleep(50);
		return id;
	}

	static int add(String name, boolean paused) throws Exception {
		// The data sits in tmp, outside the daemon's download folder, so such a torrent does not
		// become complete.
		return add(name, paused, tmp, name + ".bin");
	}

	static JsonArray torrents(String fields) throws Exception {
		// id is always requested; fields must be a comma-free start list of quoted JSON names,
		// which follow it after a comma.
		return d.rpc("torrent-get", "{\"fields\":[\"id\"," + fields + "]}").getAsJsonObject("arguments").getAsJsonArray("torrents");
	}

	static JsonObject get(int id) throws Exception {
		// Returns null once the id is gone, which the remove test relies on.
		for (com.google.gson.JsonElement e : torrents("\"name\",\"status\",\"bandwidthPriority\",\"queuePosition\",\"downloadDir\",\"wanted\",\"percentDone\",\"totalSize\""))
			if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	/** Waits for the daemon until the torrent's field has the value. */
	static void await(int id, String field, String value) throws Exception {
		// Values are compared as JSON text, so percentDone 1 matches "1"; after 30 s the final
		// assertEquals fails with the last value.
		for (int i = 0; i < 600 && !value.equals(get(id).get(field).getAsString()); i++)
			Thread.sleep(50);
		assertEquals(value, get(id).get(field).getAsString());
	}

	TableLayout table() {
		return a.findViewById(R.id.tTorrents);
	}

	List<String> names() {
		List<String> l = new ArrayList<>();
		// Row 0 is the header; cell 1 of each later row holds the torrent name.
		for (int i = 1; i < table().getChildCount(); i++)
			l.add(((TextView) ((TableRow) table().getChildAt(i)).getChildAt(1)).getText().toString());
		return l;
	}

	CheckBox box(int torrent) {
		TableRow r = null;
		for (int i = 1; r == null || r.getId() != torrent; i++)
			r = (TableRow) table().getChildAt(i);
		// Rows use the torrent id as their view id, and the checkbox is the first child of the
		// row's last cell.
		return (CheckBox) ((ViewGroup) r.getChildAt(r.getChildCount() - 1)).getChildAt(0);
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void menu(int id) throws Exception {
		// Calls the handler directly with a RoboMenuItem instead of opening the menu, then waits
		// for the request to finish.
		a.onOptionsItemSelected(new RoboMenuItem(id));
		settle();
	}

	void context(int id, int torrent) throws Exception {
		RoboMenuItem m = new RoboMenuItem(id);
		// A context item carries the torrent id in its group id.
		m.setGroupId(torrent);
		a.onContextItemSelected(m);
		settle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static View dialogView() {
		// The dialog's custom view; child(i) takes its i-th direct child.
		return shadowOf(dialog()).getView();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T child(int i) {
		return (T) ((ViewGroup) dialogView()).getChildAt(i);
	}

	void ok() throws Exception {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	void pick(int item) throws Exception {
		shadowOf(dialog()).clickOnItem(item);
		settle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void firstStartOpensHostListInAddModeAndLegacyHostIsMigrated() throws Exception {
		// Without host_0 there is no host, so the start opens the host list in add mode and the
		// table stays empty.
		prefs.edit().remove("host_0").commit();
		start();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HostListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("addHost", false));
		assertEquals(0, table().getChildCount());

		// Old host and port keys in the default preferences become host 0 on the next start, and
		// the old host key is removed.
		defPrefs.edit().putString("host", "127.0.0.1").putString("port", "" + d.port).commit();
		add("legacy", true);
		start();
		String[] h = new ConnectionStore(prefs, defPrefs).getHostFields(0);
		assertEquals("127.0.0.1", h[0]);
		assertEquals("" + d.port, h[2]);
		assertFalse(defPrefs.contains("host"));
		assertEquals(List.of("legacy.bin"), names());
	}

	@Test
	public void fullRefreshFillsTableAndStatusBarWarnsOnceAndAutoRefreshes() throws Exception {
		// Without hostRPC the RPC version warning is shown on this start.
		prefs.edit().remove("hostRPC").commit();
		defPrefs.edit().putBoolean("useAutoRefresh", true).putString("refreshPeriod", "1").commit();
		add("alpha", true);
		start();
		// idleFor moves the looper clock forward, so the timed auto refresh gets its turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		settle();
		assertEquals(List.of("alpha.bin"), names());
		JsonObject s = d.rpc("session-get", null).getAsJsonObject("arguments");
		assertEquals(c.getString(R.string.v) + s.get("version").getAsString(), text(R.id.sb0));
		// Free space is a number followed by a unit ending in B.
		assertTrue(text(R.id.sb1), text(R.id.sb1).matches(c.getString(R.string.free) + "[0-9.]+ .B"));
		assertEquals(c.getString(R.string.d) + "0.0 KB/s", text(R.id.sb2));
		assertEquals(c.getString(R.string.u) + "0.0 KB/s", text(R.id.sb3));
		// the daemon speaks RPC 16, outside 14 to 15: warned, then not again for this host
		AlertDialog warn = dialog();
		assertTrue(shadowOf(warn).getMessage().toString().contains("(16)"));
		((CheckBox) dialogView()).setChecked(true);
		ok();
		a.findViewById(R.id.bRefresh).performClick();
		settle();
		assertSame(warn, dialog());

		// a context menu dismissed without a choice does not stop it
		((TableRow) table().getChildAt(1)).performLongClick();
		ShadowDialog.getLatestDialog().cancel();
		add("beta", true);
		// beta is added behind the screen's back, so only an auto refresh within this 1000 ms can
		// bring it into the table.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();
		assertEquals(2, names().size());
	}

	@Test
	public void filterDialogShowsCountsAndFiltersByStateNameAndTracker() throws Exception {
		add("alpha", true);
		// beta's data lands in the download folder and is verified complete; alpha stays paused
		// and gamma runs without its data, so only beta counts as complete and only alpha as
		// stopped.
		int beta = add("beta", false, d.downloadDir, "beta.bin");
		add("gamma", false);
		await(beta, "percentDone", "1");
		start();
		a.findViewById(R.id.bFilter).performClick();
		ListView list = dialog().getListView();
		assertEquals("All (3)", list.getAdapter().getItem(0));
		assertEquals("Complete (1)", list.getAdapter().getItem(3));
		// Item 6 keeps the stopped torrent, and its label becomes the button text.
		pick(6);
		assertEquals(List.of("alpha.bin"), names());
		assertEquals("Stopped (1)", text(R.id.bFilter));

		a.findViewById(R.id.bFilter).performClick();
		pick(9);
		((EditText) dialogView()).setText(" mm ");
		ok();
		assertEquals(List.of("gamma.bin"), names());
		assertEquals("Name 'mm' (1)", text(R.id.bFilter));

		a.findViewById(R.id.bFilter).performClick();
		pick(11);
		// The tracker list shows the announce host with all three torrents, and choosing it brings
		// all three back.
		assertEquals("127.0.0.1 (3)", dialog().getListView().getAdapter().getItem(0));
		pick(0);
		assertEquals(3, names().size());
	}

	@Test
	public void sortByHeaderTapAndSortDialogAndColumnSetup() throws Exception {
		// Added in the order b, a, c, so a name sort differs from id order.
		int b = add("b", true), x = add("a", true), c3 = add("c", true);
		start();
		TableRow header = (TableRow) table().getChildAt(0);
		// The first tap on the name header sorts ascending, the second descending.
		header.getChildAt(1).performClick();
		assertEquals(List.of("a.bin", "b.bin", "c.bin"), names());
		((TableRow) table().getChildAt(0)).getChildAt(1).performClick();
		assertEquals(List.of("c.bin", "b.bin", "a.bin"), names());

		// Menu 13 and items 0 and 2 sort by total size; since file sizes are random, the expected
		// order is computed from the daemon's sizes.
		menu(13);
		pick(0);
		pick(2); // totalSize
		List<String> bySize = new ArrayList<>(List.of("a.bin", "b.bin", "c.bin"));
		long[] size = { get(x).get("totalSize").getAsLong(), get(b).get("totalSize").getAsLong(), get(c3).get("totalSize").getAsLong() };
		// The first letter indexes size: a is 0, b is 1, c is 2.
		bySize.sort((p, q) -> Long.compare(size[p.charAt(0) - 'a'], size[q.charAt(0) - 'a']));
		assertEquals(bySize, names());

		int cells = ((TableRow) table().getChildAt(1)).getChildCount();
		// Unchecking item 3 in the column dialog and then cancelling it still removes one cell
		// from each row.
		menu(5);
		pick(3); // progress column off
		dialog().cancel();
		settle();
		assertEquals(cells - 1, ((TableRow) table().getChildAt(1)).getChildCount());
	}

	@Test
	public void contextMenuActsOnPressedTorrentOrCheckedRows() throws Exception {
		// t3's data is placed in the download folder so it completes; t1 and t2 run without their
		// data.
		int t1 = add("t1", false), t2 = add("t2", false), t3 = add("t3", false, d.downloadDir, "t3.bin");
		await(t3, "percentDone", "1");
		start();
		context(12, t1); // stop
		await(t1, "status", "0");
		context(10, t1); // start
		assertNotEquals("0", get(t1).get("status").getAsString());
		// Starting a torrent is reported with a Done toast.
		assertEquals("Done", toast());

		box(t2).setChecked(true);
		box(t3).setChecked(true);
		// With t2 and t3 checked, the action goes to them and not to the pressed t1.
		context(32, t1); // high priority on the checked rows
		assertEquals(0, get(t1).get("bandwidthPriority").getAsInt());
		assertEquals(1, get(t2).get("bandwidthPriority").getAsInt());
		assertEquals(1, get(t3).get("bandwidthPriority").getAsInt());
		box(t2).setChecked(false);
		box(t3).setChecked(false);

		context(43, t1); // queue bottom
		// Three torrents hold queue positions 0 to 2, so the bottom is 2.
		assertEquals(2, get(t1).get("queuePosition").getAsInt());

		File data = new File(d.downloadDir, "t3.bin");
		// Overwrites t3.bin with zeros of the same length, so the verification finds no valid
		// piece and percentDone drops to 0.
		Files.write(data.toPath(), new byte[(int) data.length()]);
		context(13, t3); // verify, through the confirmation
		// The confirmation message ends with the torrent's name and a question mark.
		assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("t3.bin?"));
		ok();
		await(t3, "percentDone", "0");

		context(3, t2); // filter this torrent
		assertEquals(List.of("t2.bin"), names());
		context(1, t2); // details
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TorrentDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The details intent carries the torrent id as torrentID, with -1 standing for a missing
		// extra.
		assertEquals(t2, next.getIntExtra("torrentID", -1));
	}

	@Test
	public void removeKeepsOrDeletesTheData() throws Exception {
		int t1 = add("t1", true, d.downloadDir, "t1.bin"), t2 = add("t2", true, d.downloadDir, "t2.bin");
		start();
		// Item 20 removes the torrent and keeps its file; item 21 below also deletes the data,
		// whose removal is polled for up to 100 × 50 ms.
		context(20, t1);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("t1.bin"));
		ok();
		assertNull(get(t1));
		assertTrue(new File(d.downloadDir, "t1.bin").exists());
		context(21, t2);
		ok();
		assertNull(get(t2));
		for (int i = 0; i < 100 && new File(d.downloadDir, "t2.bin").exists(); i++) Thread.sleep(50);
		assertFalse(new File(d.downloadDir, "t2.bin").exists());
		assertEquals(List.of(), names());
	}

	@Test
	public void setLocationAndRenameSendOnlyNonEmptyValues() throws Exception {
		int t = add("t", true, d.downloadDir, "t.bin");
		await(t, "percentDone", "1");
		start();
		context(15, t);
		EditText loc = child(1);
		assertEquals(d.downloadDir.getPath(), loc.getText().toString());
		// A blank location is not sent: no toast appears and the folder stays as it was.
		loc.setText("  ");
		ok();
		assertNull(toast());
		assertEquals(d.downloadDir.getPath(), get(t).get("downloadDir").getAsString());

		File moved = new File(tmp, "moved");
		context(15, t);
		((EditText) child(1)).setText(moved.getPath());
		ok();
		await(t, "downloadDir", moved.getPath());
		// The daemon moves the file on its own time, so its arrival is polled.
		for (int i = 0; i < 100 && !new File(moved, "t.bin").exists(); i++) Thread.sleep(50);
		assertTrue(new File(moved, "t.bin").exists());

		context(35, t);
		EditText name = child(1);
		assertEquals("t.bin", name.getText().toString());
		name.setText("renamed.bin");
		ok();
		assertEquals("renamed.bin", get(t).get("name").getAsString());
		assertEquals(List.of("renamed.bin"), names());
		// the new name is offered by the next rename dialog
		context(35, t);
		// The rename field is an AutoCompleteTextView whose first suggestion is the last name
		// used.
		android.widget.AutoCompleteTextView next = child(1);
		assertEquals("renamed.bin", next.getAdapter().getItem(0));
		// An empty name ends with an Error toast from the daemon, and the name stays the same.
		next.setText("");
		ok();
		assertTrue(toast().startsWith("Error: "));
		assertEquals("renamed.bin", get(t).get("name").getAsString());
	}

	@Test
	public void selectAllNoneStartAllStopAll() throws Exception {
		int t1 = add("t1", false), t2 = add("t2", false);
		start();
		// Menu 15 stops both torrents, 2 and 3 check and clear every row, and 14 starts both
		// again.
		menu(15);
		await(t1, "status", "0");
		await(t2, "status", "0");
		menu(2);
		assertTrue(box(t1).isChecked() && box(t2).isChecked());
		menu(3);
		assertFalse(box(t1).isChecked() || box(t2).isChecked());
		menu(14);
		assertNotEquals("0", get(t1).get("status").getAsString());
		assertNotEquals("0", get(t2).get("status").getAsString());
	}

	@Test
	public void addLocalFileWithLocationAndFileSelection() throws Exception {
		defPrefs.edit().putBoolean("hide_files_path_in_add_dialog", true).putBoolean("assume_local_fs_as_remote", true).commit();
		File f = TestDaemon.makeTorrent(tmp, "multi", "a.bin", "sub/b.bin");
		File dir = new File(tmp, "custom");
		start();
		menu(9);
		((EditText) child(0)).setText(f.getPath());
		ok();
		ViewGroup v = (ViewGroup) dialogView();
		EditText path = (EditText) v.getChildAt(0);
		CheckBox def = (CheckBox) ((ViewGroup) v.getChildAt(1)).getChildAt(0), files = (CheckBox) v.getChildAt(2), run = (CheckBox) v.getChildAt(3);
		assertTrue(def.isChecked() && files.isChecked() && run.isChecked());
		// Clearing and then checking the default box again puts the daemon's download folder back
		// into the path.
		def.setChecked(false);
		path.setText(dir.getPath());
		def.setChecked(true);
		assertEquals(d.downloadDir.getPath(), path.getText().toString());
		// browsing (locally, field 18) to a folder is remembered past Continue
		((ViewGroup) ((ViewGroup) v.getChildAt(1)).getChildAt(1)).getChildAt(0).performClick();
		ViewGroup browser = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		String browsed = ((TextView) browser.getChildAt(0)).getText().toString();
		((ViewGroup) browser.getChildAt(2)).getChildAt(0).performClick();
		assertFalse(def.isChecked());
		assertEquals(browsed, path.getText().toString());
		path.setText(dir.getPath());
		// With the start box off the torrent is added stopped, status 0.
		run.setChecked(false);
		ok();

		Dialog sel = ShadowDialog.getLatestDialog();
		ListView l = sel.findViewById(R.id.fileList);
		assertEquals("a.bin", l.getAdapter().getItem(0));
		assertEquals("b.bin", l.getAdapter().getItem(1));
		// Unchecking b.bin gives wanted [1,0].
		l.setItemChecked(1, false);
		sel.findViewById(R.id.bSetFLOk).performClick();
		settle();
		JsonObject t = torrents("\"wanted\",\"status\",\"downloadDir\",\"name\"").get(0).getAsJsonObject();
		assertEquals("multi", t.get("name").getAsString());
		assertEquals("[1,0]", t.get("wanted").toString());
		assertEquals(0, t.get("status").getAsInt());
		assertEquals(dir.getPath(), t.get("downloadDir").getAsString());
		assertEquals(List.of("multi"), names());

		// the choices are kept for the next add; the same torrent again is a duplicate
		String[] h = new ConnectionStore(prefs, defPrefs).getHostFields(0);
		// The saved host record keeps the start box's false in field 20, the file box's true in
		// field 21 and the browsed folder in field 18.
		assertEquals("false", h[20]);
		assertEquals("true", h[21]);
		assertEquals(browsed, h[18]);
		menu(9);
		((EditText) child(0)).setText(f.getPath());
		ok();
		// The start box comes back unchecked from the saved choice.
		assertFalse(((CheckBox) child(3)).isChecked());
		ok();
		// The duplicate message is matched loosely, on either of two wordings.
		assertTrue(toast(), toast().contains("uplicate") || toast().contains("already added"));
		assertEquals(1, torrents("\"name\"").size());
	}

	@Test
	public void addLocalFileErrorsStopTheAdd() throws Exception {
		File empty = new File(tmp, "empty.torrent"), junk = new File(tmp, "junk.torrent");
		Files.write(empty.toPath(), new byte[0]);
		Files.write(junk.toPath(), "not a torrent".getBytes());
		start();
		// An empty file and a missing one both keep the same dialog open and show an error toast.
		for (String p : new String[] { empty.getPath(), tmp + "/missing.torrent" }) {
			menu(9);
			AlertDialog add = dialog();
			((EditText) child(0)).setText(p);
			ok();
			assertSame(add, dialog());
		}
		assertTrue(ShadowToast.showedToast("Error: " + c.getString(R.string.empty_file)));
		assertTrue(toast().contains("FileNotFoundException"));
		menu(9);
		((EditText) child(0)).setText(junk.getPath());
		// Junk content gets through the first dialog; the second OK leads to the suggest-browser
		// dialog and nothing is added.
		ok();
		ok();
		assertEquals(c.getString(R.string.suggest_browser_head), shadowOf(dialog()).getTitle().toString());
		assertEquals(0, torrents("\"name\"").size());
	}

	@Test
	public void addDaemonPathAndMagnet() throws Exception {
		File f = TestDaemon.makeTorrent(tmp, "remote", "remote.bin");
		start();
		for (String p : new String[] { f.getPath(), "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567&dn=mag" }) {
			// Menu 4 sends a path for the daemon to read itself, or a magnet link.
			menu(4);
			((EditText) child(0)).setText(p);
			ok();
			((CheckBox) child(2)).setChecked(false);
			ok();
		}
		assertEquals("Done", toast());
		List<String> n = new ArrayList<>();
		for (com.google.gson.JsonElement e : torrents("\"name\",\"downloadDir\"")) {
			n.add(e.getAsJsonObject().get("name").getAsString());
			assertEquals(d.downloadDir.getPath(), e.getAsJsonObject().get("downloadDir").getAsString());
		}
		n.sort(null);
		assertEquals(List.of("mag", "remote.bin"), n);
	}

	@Test
	public void addFromViewIntent() throws Exception {
		// the manifest offers the activity file paths with more dots and content links of the torrent type
		String type = "application/x-bittorrent";
		// Each intent must resolve to the main activity through the manifest filters.
		for (Intent i : new Intent[] { new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Download/alpha.torrent"), type),
				new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Download/ubuntu-22.04.torrent")),
				new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/a.b/c.d/e.torrent")),
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://downloads/document/17"), type) })
			assertEquals(i.toString(), TransGUIActivity.class.getName(), c.getPackageManager().resolveActivity(i, 0).activityInfo.name);
		File f = TestDaemon.makeTorrent(tmp, "viewed", "viewed.bin");
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
		// A file URI arrives in the add dialog as a plain path.
		assertEquals(f.getPath(), ((EditText) child(0)).getText().toString());
		ok();
		((CheckBox) child(2)).setChecked(false);
		ok();
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("magnet:?xt=urn%3Abtih%3A1123456789abcdef0123456789abcdef01234567&dn=vmag")));
		// The %3A escapes in the magnet link come back decoded to colons.
		assertEquals("magnet:?xt=urn:btih:1123456789abcdef0123456789abcdef01234567&dn=vmag",
				((EditText) child(0)).getText().toString());
		ok();
		((CheckBox) child(2)).setChecked(false);
		ok();
		// a shared content stream that tells only part of its length as available
		byte[] t = Files.readAllBytes(TestDaemon.makeTorrent(tmp, "shared", "shared.bin").toPath());
		Uri content = Uri.parse("content://downloads/document/18");
		// available() of a SequenceInputStream reports only the current part, 10 bytes, while
		// reading goes on through all t.length bytes.
		shadowOf(c.getContentResolver()).registerInputStream(content,
				new SequenceInputStream(new ByteArrayInputStream(t, 0, 10), new ByteArrayInputStream(t, 10, t.length - 10)));
		start(new Intent(Intent.ACTION_VIEW, content));
		ok();
		((CheckBox) child(2)).setChecked(false);
		ok();
		// a provider's file behind a ParcelFileDescriptor, whose stream the activity closes
		File served = TestDaemon.makeTorrent(tmp, "served", "served.bin");
		// Registers FileProvider under the files.test authority; the path after it is the file's
		// absolute path.
		Robolectric.setupContentProvider(FileProvider.class, "files.test");
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files.test" + served.getPath())));
		ok();
		((CheckBox) child(2)).setChecked(false);
		ok();
		// Four adds succeed: the file, the magnet, the content stream and the provider's file.
		assertEquals(4, torrents("\"name\"").size());
	}

	/** Serves a file the way other apps' providers do. */
	public static class FileProvider extends ContentProvider {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opens the path read-only; every other provider method returns null or 0.
			return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void altSpeedStatisticsHostSwitchAndAbout() throws Exception {
		add("t", true);
		String[] dead = d.hostRecord("dead");
		// The dead host is a copy pointing at port 1, where no daemon of this test listens.
		dead[2] = "1";
		new ConnectionStore(prefs, defPrefs).saveHost(1, d.hostRecord("second"));
		new ConnectionStore(prefs, defPrefs).saveHost(2, dead);
		start();
		// Each click of the alt-speed button flips alt-speed-enabled in the daemon.
		a.findViewById(R.id.bAltSpeed).performClick();
		settle();
		assertTrue(d.rpc("session-get", null).getAsJsonObject("arguments").get("alt-speed-enabled").getAsBoolean());
		assertEquals("Done", toast());
		a.findViewById(R.id.bAltSpeed).performClick();
		settle();
		assertFalse(d.rpc("session-get", null).getAsJsonObject("arguments").get("alt-speed-enabled").getAsBoolean());

		menu(10);
		assertEquals(c.getString(R.string.session_stat), shadowOf(dialog()).getTitle().toString());

		a.findViewById(R.id.bHost).performClick();
		// Item 1 switches to host second, which is saved as activeHost 1 and shown in the title;
		// it is the same daemon, so the table shows the same torrent.
		pick(1);
		assertTrue(a.getTitle().toString().endsWith(" - second"));
		assertEquals(1, prefs.getInt("activeHost", 0));
		assertEquals(List.of("t.bin"), names());
		// no answer at all shows the client's error
		a.findViewById(R.id.bHost).performClick();
		pick(2);
		assertTrue(toast(), toast().startsWith("Error: ConnectException"));

		// Menu 8 opens the dialog titled with the about string.
		menu(8);
		assertEquals(c.getString(R.string.about), shadowOf(dialog()).getTitle().toString());
	}
}
