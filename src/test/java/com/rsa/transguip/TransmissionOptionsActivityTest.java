/*
 * Drives the Transmission options screen against a local TestDaemon under Robolectric, checking
 * how options are listed, described, edited and written back over RPC, and how errors reach the
 * user. Each test calls open first: it starts the daemon, stores one host record, fills
 * ActivityHelper.settings from it and only then builds the activity, which reads those settings.
 * Results arrive asynchronously, so the tests poll with waitFor, which drains the main looper
 * between checks, and then assert on table text, toasts and the daemon's own session-get reply.
 */
package com.rsa.transguip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.google.gson.JsonParser;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransmissionOptionsActivityTest {
	/**
	 * Started by open; stop closes it after each test.
	 */
	private TestDaemon daemon;
	private ActivityController<TransmissionOptionsActivity> screen;

	@After
	public void stop() {
		if (daemon != null)
			daemon.close();
	}

	// Host stored and RpcClient filled as TransGUIActivity.onStart does, then the options screen opened
	private TransmissionOptionsActivity open(String user, String password, String hostPassword) throws Exception {
		daemon = TestDaemon.start(user, password);
		Application app = RuntimeEnvironment.getApplication();
		// The new instance is not kept; it is built before the static ActivityHelper.prefs and
		// defaultPrefs are read on the next line.
		new ActivityHelper(app, app.getResources());
		ConnectionStore store = new ConnectionStore(ActivityHelper.prefs, ActivityHelper.defaultPrefs);
		String[] host = daemon.hostRecord("local");
		// Overwrites the password field of the record, so the stored credentials can differ from
		// what the daemon expects.
		if (hostPassword != null)
			host[4] = hostPassword;
		store.saveHost(0, host);
		ActivityHelper.settings = new RpcClient(LicenseGuard.getSignatureHash(app));
		store.loadHostSettings(0, ActivityHelper.settings);
		screen = Robolectric.buildActivity(TransmissionOptionsActivity.class).setup();
		return screen.get();
	}

	/**
	 * Polls every 20 ms for up to 15 s, idling the main looper each round so posted callbacks run;
	 * a condition still false after that fails the test with "timed out".
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	/**
	 * Row 0 is skipped; for the row whose id matches, the shown value is the text of its second
	 * cell. Returns null until that row exists.
	 */
	private static String value(TransmissionOptionsActivity a, int id) {
		TableLayout table = a.findViewById(R.id.tTransOptions);
		for (int i = 1; i < table.getChildCount(); i++)
			if (table.getChildAt(i).getId() == id)
				return ((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString();
		return null;
	}

	// Long press on the option's row, then the context menu item
	private static AlertDialog menu(TransmissionOptionsActivity a, int id, int item) throws Exception {
		// The table fills only after the daemon answers, so this waits for the row before
		// long-pressing it.
		waitFor(() -> value(a, id) != null);
		TableLayout table = a.findViewById(R.id.tTransOptions);
		for (int i = 1; i < table.getChildCount(); i++)
			if (table.getChildAt(i).getId() == id)
				table.getChildAt(i).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listsDescribesAndChangesAnOptionOfEachKind() throws Exception {
		TransmissionOptionsActivity a = open(null, null, null);
		// Item 0 of the context menu opens the description, whose text must start with entry 40 of
		// desc_session_arg.
		AlertDialog description = menu(a, 40, 0);
		assertTrue(((TextView) shadowOf(description).getView()).getText().toString()
				.startsWith(a.getResources().getStringArray(R.array.desc_session_arg)[40]));
		String dir = daemon.downloadDir.getPath() + "/other";
		// id, typed text (empty: pick "true"), RPC name, JSON read back, value shown
		String[][] cases = { { "41", "", "speed-limit-down-enabled", "true", "true" },
				{ "23", "1,234", "peer-limit-global", "1234", "1234" },
				{ "40", "250.7 KB/s", "speed-limit-down", "250", "250.0 KB/s" },
				{ "12", dir, "download-dir", "\"" + dir + "\"", dir },
				{ "36", "1.5", "seedRatioLimit", "1.5", "1.500" } };
		// For example, "250.7 KB/s" typed for option 40 is stored by the daemon as 250 and shown
		// as "250.0 KB/s", and "1,234" for option 23 is stored and shown as 1234.
		for (String[] c : cases) {
			int id = Integer.parseInt(c[0]);
			AlertDialog editor = menu(a, id, 1);
			// An empty typed text means a yes/no option, so the editor's list item 1 is chosen
			// instead of typing.
			if (c[1].isEmpty())
				shadowOf(editor).clickOnItem(1);
			else
				((EditText) editor.findViewById(0x12345678)).setText(c[1]);
			editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> c[4].equals(value(a, id)));
			assertEquals("Done", ShadowToast.getTextOfLatestToast());
			assertEquals(JsonParser.parseString(c[3]), daemon.rpc("session-get", null).getAsJsonObject("arguments").get(c[2]));
		}
	}

	@Test
	public void progressWindowClosesWithTheScreen() throws Exception {
		TransmissionOptionsActivity a = open(null, null, null);
		waitFor(() -> value(a, 40) != null);
		// This socket listens with a backlog of 1 but never accepts, so a request sent to its port
		// gets no answer and the progress window stays open.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			String[] host = daemon.hostRecord("silent");
			host[2] = "" + silent.getLocalPort();
			ConnectionStore store = new ConnectionStore(ActivityHelper.prefs, ActivityHelper.defaultPrefs);
			store.saveHost(0, host);
			store.loadHostSettings(0, ActivityHelper.settings);
			// Menu item 1 starts a request to the silent host that was just loaded into the shared
			// settings.
			a.onOptionsItemSelected(new RoboMenuItem(1));
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			// Destroying the activity must dismiss the progress window it opened.
			screen.pause().stop().destroy();
			assertFalse(progress.isShowing());
		}
	}

	@Test
	public void textThatIsNoNumberIsRefused() throws Exception {
		TransmissionOptionsActivity a = open(null, null, null);
		AlertDialog editor = menu(a, 23, 1);
		((EditText) editor.findViewById(0x12345678)).setText("many");
		editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error: Invalid value", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordShowsTheErrorAsToast() throws Exception {
		// The daemon wants "secret" but the stored record carries "wrong", so the first load fails
		// with the HTTP 401 shown as a toast.
		open("user", "secret", "wrong");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error: 401 Unauthorized", ShadowToast.getTextOfLatestToast());
	}
}
