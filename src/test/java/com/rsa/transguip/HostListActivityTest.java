/*
 * Drives the host list and host settings screens under Robolectric and checks what ConnectionStore
 * ends up holding. store() builds an ActivityHelper first, because the store is made from the
 * static ActivityHelper.prefs and defaultPrefs, which the activities use too. The static helpers
 * tap, type and ok are reused by SettingsTest, and each one ends by idling the main looper so
 * posted clicks take effect before the next assertion. edit() makes one round trip: a row click
 * starts HostSettingsActivity for a result, the test builds that activity from the captured
 * intent, edits and closes it, then hands its result back to the list.
 */
package com.rsa.transguip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HostListActivityTest {
	/** The main screen's helper, as set up before it opens these screens. */
	public static ConnectionStore store() {
		// The helper object itself is not kept; the store below reads the static prefs fields that
		// this constructor leaves set.
		Context c = RuntimeEnvironment.getApplication();
		new ActivityHelper(c, c.getResources());
		return new ConnectionStore(ActivityHelper.prefs, ActivityHelper.defaultPrefs);
	}

	public static void idle() {
		// Runs every task queued on the main looper, so clicks and dialog callbacks have finished
		// before the caller checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a preference's row. */
	public static void tap(PreferenceActivity a, String key) {
		// Clicks the adapter position whose item is the very preference object with this key; if
		// no position matches, nothing is clicked but the looper is still idled.
		ListView lv = a.getListView();
		for (int i = 0; i < lv.getCount(); i++)
			if (lv.getItemAtPosition(i) == a.findPreference(key))
				lv.performItemClick(null, i, i);
		idle();
	}

	/**
	 * Tapping the row opens the EditTextPreference's dialog, and the positive button then saves
	 * the typed text through the preference's own save path.
	 */
	static void type(PreferenceActivity a, String key, String text) {
		tap(a, key);
		EditTextPreference p = (EditTextPreference) a.findPreference(key);
		p.getEditText().setText(text);
		ok((AlertDialog) p.getDialog());
	}

	static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * A null key skips typing, so the screen is closed unchanged by the given button. bRemove also
	 * shows a confirmation, which ok() accepts. The screen must be finishing before its result
	 * code and intent are passed back with the original request intent.
	 */
	void edit(HostListActivity list, int position, String key, String value, int button) {
		list.getListView().performItemClick(null, position, position);
		Intent req = shadowOf(list).getNextStartedActivityForResult().intent;
		HostSettingsActivity h = Robolectric.buildActivity(HostSettingsActivity.class, req).setup().get();
		if (key != null)
			type(h, key, value);
		h.findViewById(button).performClick();
		idle();
		if (button == R.id.bRemove)
			ok(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(h.isFinishing());
		shadowOf(list).receiveResult(req, shadowOf(h).getResultCode(), shadowOf(h).getResultIntent());
	}

	@Test
	public void addEditRemoveHosts() {
		ConnectionStore s = store();
		HostListActivity list = Robolectric.buildActivity(HostListActivity.class).setup().get();
		// With no saved host the list still shows one row, and clicking position 0 creates host 0.
		assertEquals(1, list.getListView().getCount());
		edit(list, 0, "1", "127.0.0.1", R.id.bOK);
		String[] h = s.getHostFields(0);
		// Only key 1 was typed, so the other fields show the values a new host starts with: name
		// host_0, port 9091, and 30, 21 and anonymous in fields 5, 9 and 10.
		assertEquals("host_0 127.0.0.1 9091 30 21 anonymous", h[0] + " " + h[1] + " " + h[2] + " " + h[5] + " " + h[9] + " " + h[10]);
		edit(list, 0, "0", "box", R.id.bOK);
		// Once host 0 exists, position 1 is the row that creates a second host, named host_1 by
		// default.
		edit(list, 1, "1", "localhost", R.id.bOK);
		assertEquals("[box, host_1]", Arrays.toString(s.getHostNames(null)));
		assertEquals("127.0.0.1", s.getHostFields(0)[1]);
		edit(list, 1, null, null, R.id.bRemove);
		assertEquals("[box]", Arrays.toString(s.getHostNames(null)));
		idle();
		// Long press on the last row, item 1 of its menu, then confirmation: here this empties the
		// store while the list keeps one row.
		list.getListView().getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, s.getHostCount());
		assertEquals(1, list.getListView().getCount());
	}

	@Test
	public void hostSettingsRefuseEmptyHostAndNonNumericPorts() {
		// Called only so that ActivityHelper's preferences are set up before the activities start.
		store();
		HostListActivity list = Robolectric.buildActivity(HostListActivity.class).setup().get();
		list.getListView().performItemClick(null, 0, 0);
		Intent req = shadowOf(list).getNextStartedActivityForResult().intent;
		HostSettingsActivity h = Robolectric.buildActivity(HostSettingsActivity.class, req).setup().get();
		// Nothing typed yet, so OK must be refused with a toast naming the remote host field.
		refused(h, R.string.remote_host);
		type(h, "1", "127.0.0.1");
		type(h, "2", "9x");
		refused(h, R.string.tcp_port);
		type(h, "2", "9091");
		// An empty timeout is refused in the same way as the non-numeric port 9x.
		type(h, "5", "");
		refused(h, R.string.connection_timeout);
		type(h, "5", "30");
		h.findViewById(R.id.bOK).performClick();
		assertTrue(h.isFinishing());
	}

	/**
	 * The screen must stay open and the latest toast must contain the field's label; each check
	 * names a different label, so an earlier toast cannot satisfy a later one.
	 */
	static void refused(HostSettingsActivity h, int name) {
		h.findViewById(R.id.bOK).performClick();
		assertFalse(h.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(h.getString(name)));
	}
}
