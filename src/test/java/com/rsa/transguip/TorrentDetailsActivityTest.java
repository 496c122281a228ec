/*
 * Tests the torrent details screen against one daemon with user u and password p, started once for
 * the class. setUp reproduces the static state the main screen would leave (ActivityHelper's
 * prefs, a host pointing at the daemon, the RpcClient in ActivityHelper.settings and
 * Torrent.rpc_version), then adds a new two-file torrent whose data is already on disk and waits
 * until it is fully verified. Each test opens the screen for that torrent id, acts on rows,
 * context menus and dialogs, and checks the outcome both in the daemon through get() and in the
 * tables, polling with await() while idling the main looper.
 */
package com.rsa.transguip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rsa.transguip.model.Response;
import com.rsa.transguip.model.Torrent;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TorrentDetailsActivityTest {
	static TestDaemon d;
	/**
	 * Counts torrents across the class, so each test gets its own folder dN and name tN in the
	 * shared daemon.
	 */
	static int n;
	int id;
	String name;
	TorrentDetailsActivity a;

	/**
	 * Conditions may throw, since most of them query the daemon.
	 */
	interface Cond { boolean ok() throws Exception; }

	@BeforeClass public static void up() throws Exception { d = TestDaemon.start("u", "p"); }

	@AfterClass public static void down() { d.close(); }

	/** The state TransGUIActivity.onStart and its session-get leave, then a fresh verified torrent. */
	@Before public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new ActivityHelper(app, app.getResources());
		ConnectionStore store = new ConnectionStore(ActivityHelper.prefs, ActivityHelper.defaultPrefs);
		store.saveHost(0, d.hostRecord("h"));
		ActivityHelper.settings = new RpcClient(LicenseGuard.getSignatureHash(app));
		store.loadHostSettings(0, ActivityHelper.settings);
		// The screen reads the RPC version from this static, so it is set from the daemon's
		// session-get.
		Torrent.rpc_version = d.rpc("session-get", null).getAsJsonObject("arguments").get("rpc-version").getAsLong();
		// The data files are written before torrent-add with download-dir set to their folder, so
		// verification finds them complete and percentDone reaches 1 with no peer.
		File dir = new File(d.downloadDir, "d" + ++n);
		name = "t" + n;
		File f = TestDaemon.makeTorrent(dir, name, "a.txt", "sub/b.txt");
		id = d.rpc("torrent-add", "{\"filename\":\"" + f + "\",\"download-dir\":\"" + dir + "\"}")
				.getAsJsonObject("arguments").getAsJsonObject("torrent-added").get("id").getAsInt();
		await(() -> get("percentDone").getAsDouble() == 1);
	}

	JsonElement get(String field) throws Exception {
		// Asks for one field of this torrent and returns it from the only entry of the torrents
		// array.
		return d.rpc("torrent-get", "{\"ids\":[" + id + "],\"fields\":[\"" + field + "\"]}").getAsJsonObject("arguments")
				.getAsJsonArray("torrents").get(0).getAsJsonObject().get(field);
	}

	JsonObject stat(int file) throws Exception { return get("fileStats").getAsJsonArray().get(file).getAsJsonObject(); }

	static void await(Cond c) throws Exception {
		// Polls every 20 ms for up to 30 s, idling the main looper each round so the screen
		// handles answers, then idles once more so work posted by the last answer is done.
		for (long end = System.currentTimeMillis() + 30000; !c.ok(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	void open() throws Exception {
		a = Robolectric.buildActivity(TorrentDetailsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TorrentDetailsActivity.class).putExtra("torrentID", id))
				.setup().get();
		// Three rows in the files table, the header and both files, mark the first answer as
		// shown.
		await(() -> table(R.id.tab4t).getChildCount() == 3);
	}

	TableLayout table(int tid) { return (TableLayout) a.findViewById(tid); }

	TableRow row(int tid, int i) { return (TableRow) table(tid).getChildAt(i); }

	static String text(View row, int cell) { return find(((ViewGroup) row).getChildAt(cell), TextView.class).getText().toString(); }

	static AlertDialog dialog() { return ShadowAlertDialog.getLatestAlertDialog(); }

	/**
	 * Depth-first search returning the first view of class c, v itself included, or null when
	 * there is none.
	 */
	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), c);
			if (t != null)
				return t;
		}
		return null;
	}

	/** Long press, then the item of the context menu the framework shows. */
	static void context(View row, int itemId) {
		assertTrue(row.performLongClick());
		ListView list = dialog().getListView();
		// The long press shows the context menu as a dialog list of MenuItems; the position whose
		// id matches is clicked, and the test fails if none does.
		for (int i = 0; i < list.getCount(); i++)
			if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
				shadowOf(dialog()).clickOnItem(i);
				return;
			}
		fail("no menu item " + itemId);
	}

	static void ok() { dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); }

	static void check(View row) { find(row, CheckBox.class).performClick(); }

	@Test public void tabsFillFromTorrentGet() throws Exception {
		open();
		// Rows in the general table carry numeric view ids such as 31 and 32, with the value in
		// cell 1.
		assertEquals(58, table(R.id.tab1t).getChildCount());
		assertEquals(name, text(a.findViewById(31), 1));
		assertEquals(get("peer-limit").getAsString(), text(a.findViewById(32), 1));
		assertEquals("http://127.0.0.1:1/announce", text(row(R.id.tab2t, 1), 0));
		// The peers table holds only its header row, no peer being connected.
		assertEquals(1, table(R.id.tab3t).getChildCount());
		assertEquals(name + "/a.txt", text(row(R.id.tab4t, 1), 0));
	}

	@Test public void pieceViewDraws() throws Exception {
		open();
		View v = a.findViewById(R.id.piecev);
		// Laid out by hand to 300 × 20 so it can draw into a bitmap of that size; native graphics
		// mode makes the pixels real.
		v.layout(0, 0, 300, 20);
		Bitmap b = Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		assertEquals(0xFFFFFF00, b.getPixel(100, 10)); // every piece there
		assertEquals(0xFF00C808, b.getPixel(100, 2)); // 100 % done
	}

	@Test public void headerTapsSort() throws Exception {
		open();
		a.getTabHost().setCurrentTab(3);
		// Tapping the first header cell twice reverses the order, so sub/b.txt comes first after
		// the second tap.
		row(R.id.tab4t, 0).getChildAt(0).performClick();
		assertEquals(name + "/a.txt", text(row(R.id.tab4t, 1), 0));
		row(R.id.tab4t, 0).getChildAt(0).performClick();
		assertEquals(name + "/sub/b.txt", text(row(R.id.tab4t, 1), 0));
	}

	@Test public void hideAndSetupFieldsChangeGeneralRows() throws Exception {
		open();
		// Item 3 on row 31 removes that row from the table, 58 rows becoming 57.
		context(a.findViewById(31), 3);
		await(() -> table(R.id.tab1t).getChildCount() == 57);
		assertNull(a.findViewById(31));
		shadowOf(a).clickMenuItem(4);
		ok(); // select none
		await(() -> table(R.id.tab1t).getChildCount() == 1);
	}

	@Test public void changeEditsPropertyThroughTorrentSet() throws Exception {
		open();
		context(a.findViewById(11), 2);
		// The dialog's EditText takes 70 for row 11; the daemon then holds downloadLimit 70 and
		// the row shows Speed2Str of 70 × 1024 = 71680.
		find(dialog().getWindow().getDecorView(), EditText.class).setText("70");
		ok();
		await(() -> get("downloadLimit").getAsLong() == 70);
		await(() -> Response.Speed2Str(70 * 1024).equals(text(a.findViewById(11), 1)));
	}

	@Test public void filePriorityOnPressedOrCheckedFiles() throws Exception {
		open();
		a.getTabHost().setCurrentTab(3);
		// With no row checked, only the pressed file changes: file 0 gets priority 1 and file 1
		// stays at 0.
		context(row(R.id.tab4t, 1), 32); // high, pressed file
		await(() -> stat(0).get("priority").getAsInt() == 1);
		assertEquals(0, stat(1).get("priority").getAsInt());
		await(() -> text(row(R.id.tab4t, 1), 4).equals(a.getString(R.string.high)));
		// Once a row is checked, the action goes to the checked rows instead of the pressed one.
		check(row(R.id.tab4t, 2));
		context(row(R.id.tab4t, 1), 33); // skip the checked file, not the pressed one
		await(() -> !stat(1).get("wanted").getAsBoolean());
		assertTrue(stat(0).get("wanted").getAsBoolean());
	}

	@Test public void renameFile() throws Exception {
		open();
		a.getTabHost().setCurrentTab(3);
		// The dialog is prefilled with the file's last path part, and the new name keeps the
		// torrent folder.
		context(row(R.id.tab4t, 1), 35);
		EditText in = find(dialog().getWindow().getDecorView(), EditText.class);
		assertEquals("a.txt", in.getText().toString());
		in.setText("c.txt");
		ok();
		await(() -> get("files").toString().contains("\"" + name + "/c.txt\""));
	}

	@Test public void addTracker() throws Exception {
		open();
		shadowOf(a).clickMenuItem(5);
		find(dialog().getWindow().getDecorView(), EditText.class).setText("http://127.0.0.1:2/announce");
		ok();
		await(() -> get("trackerStats").getAsJsonArray().size() == 2);
		assertTrue(get("trackerStats").toString().contains("http://127.0.0.1:2/announce"));
	}

	@Test public void removeTrackerPressedOrChecked() throws Exception {
		// Two trackers are added through the daemon before opening, giving a header and three
		// tracker rows.
		d.rpc("torrent-set", "{\"ids\":[" + id + "],\"trackerAdd\":[\"http://127.0.0.1:2/a\",\"http://127.0.0.1:3/a\"]}");
		open();
		a.getTabHost().setCurrentTab(1);
		await(() -> table(R.id.tab2t).getChildCount() == 4);
		check(row(R.id.tab2t, 2));
		check(row(R.id.tab2t, 3));
		// Rows 2 and 3 are checked, so after the confirmation only they are removed and the
		// original announce URL remains.
		context(row(R.id.tab2t, 1), 12);
		ok();
		await(() -> table(R.id.tab2t).getChildCount() == 2);
		JsonArray left = get("trackerStats").getAsJsonArray();
		assertEquals(1, left.size());
		assertEquals("http://127.0.0.1:1/announce", left.get(0).getAsJsonObject().get("announce").getAsString());
		// With nothing checked, the pressed row itself is removed, leaving no tracker.
		context(row(R.id.tab2t, 1), 12);
		ok();
		await(() -> get("trackerStats").getAsJsonArray().size() == 0);
	}
}
