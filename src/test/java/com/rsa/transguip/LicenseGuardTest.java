/*
 * Starts the main activity with its licence check pointed, through the license.url system
 * property, either at a local HTTP endpoint or at a port nothing listens on. host() runs before
 * each test and sets a device id in the secure settings plus one saved host at that same dead
 * port, so the app's own connection fails too. expire() back-dates the install time; the tests
 * then check whether an AlertDialog appears, whether the activity finishes, and what LicenseServer
 * has saved. HttpServer answers on its own threads, so until() sleeps between looper idles instead
 * of idling once.
 */
package com.rsa.transguip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Licence check at start: trial, trial over, a server's licence, a check dropped on destroy. */
@RunWith(RobolectricTestRunner.class)
public class LicenseGuardTest {
	Context c = RuntimeEnvironment.getApplication();
	/**
	 * The app's named preference file, used here to back-date the install date and to save the
	 * host.
	 */
	SharedPreferences prefs = c.getSharedPreferences(c.getString(R.string.prefs_file), 0);
	int closed;

	@Before
	public void host() throws Exception {
		// Binding port 0 and closing the socket at once gives a port with no listener, used both
		// as the licence URL and as the host's port.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		url(closed);
		android.provider.Settings.Secure.putString(c.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "1234");
		// A 22-field host record with only fields 0, 1, 2 and 5 set; every other field is an empty
		// string.
		String[] h = new String[22];
		Arrays.fill(h, "");
		h[0] = "h";
		h[1] = "127.0.0.1";
		h[2] = "" + closed;
		h[5] = "1";
		new ConnectionStore(prefs, PreferenceManager.getDefaultSharedPreferences(c)).saveHost(0, h);
	}

	static void url(int port) {
		System.setProperty("license.url", "http://127.0.0.1:" + port + "/reg");
	}

	void expire() {
		// The install date is stored in seconds: 15 × 86400 = 1296000 s before now, fifteen days
		// back. commit() writes it synchronously, before the activity reads it.
		prefs.edit().putLong("appInstallDate", System.currentTimeMillis() / 1000 - 15 * 86400).commit();
	}

	ActivityController<TransGUIActivity> start() {
		// setup() takes the activity through create, start and resume, so the licence check begins
		// inside this call.
		return Robolectric.buildActivity(TransGUIActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	/** Idles the main looper until cond holds or about 2 s pass; returns cond. */
	static boolean until(BooleanSupplier cond) throws Exception {
		// At most 40 rounds of one idle and a 50 ms sleep, about 2 s in all; the condition is
		// tested before each round and once more for the result.
		for (int i = 0; i < 40 && !cond.getAsBoolean(); i++, Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		return cond.getAsBoolean();
	}

	static boolean dialog() throws Exception {
		// A false result means no dialog turned up during the whole wait, which is what the
		// no-dialog assertions rely on.
		return until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	@Test
	public void freshInstallRunsAsTrial() throws Exception {
		TransGUIActivity a = start().get();
		// Without expire() no install date is stored, and this start shows no dialog and keeps
		// running.
		assertFalse(dialog());
		assertFalse(a.isFinishing());
	}

	@Test
	public void trialOverWithoutServerClosesTheApp() throws Exception {
		expire();
		TransGUIActivity a = start().get();
		assertTrue(dialog());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.getString(R.string.trial_over_title), shadowOf(d).getTitle().toString());
		// The positive button of the trial-over dialog leads to the activity finishing, which
		// until() waits for through posted work.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(until(a::isFinishing));
	}

	@Test
	public void licenceFromServerIsSavedAndKept() throws Exception {
		expire();
		String[] query = new String[1];
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler records the query and answers with an LCR line built from this device's id,
		// which the app is expected to save.
		s.createContext("/reg", x -> {
			query[0] = x.getRequestURI().getQuery();
			byte[] b = ("LCR " + LicenseServer.getDeviceId2()).getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.start();
		url(s.getAddress().getPort());
		try {
			start();
			// Polls until a licence is saved; finally stops the server even if the wait fails.
			assertTrue(until(() -> new LicenseServer(c).getSavedLcr() != null));
		} finally {
			s.stop(0);
		}
		String id = LicenseServer.getDeviceId2().toString();
		assertEquals("uuid=" + id + "&package=com.rsa.transguip&version=1.0", query[0]);
		assertEquals("LCR " + id, new LicenseServer(c).getSavedLcr());
		assertFalse(dialog());
		// the saved licence lets the next start run with no server
		url(closed);
		// With the URL pointing back at the dead port, the start succeeds only on the saved
		// licence.
		assertFalse(start().get().isFinishing());
		assertFalse(dialog());
	}

	@Test
	public void destroyDropsThePendingCheck() throws Exception {
		expire();
		CountDownLatch destroyed = new CountDownLatch(1);
		boolean[] asked = new boolean[1];
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler notes that a request arrived, then blocks until the test releases it, so its
		// 403 answer reaches an activity that is already destroyed.
		s.createContext("/reg", x -> {
			asked[0] = true;
			try {
				destroyed.await();
			} catch (InterruptedException e) {
			}
			x.sendResponseHeaders(403, -1);
			x.close();
		});
		s.start();
		url(s.getAddress().getPort());
		try {
			ActivityController<TransGUIActivity> a = start();
			assertTrue(until(() -> asked[0]));
			// The activity is destroyed before the latch releases the answer; no dialog may appear
			// afterwards.
			a.pause().stop().destroy();
			destroyed.countDown();
			assertFalse(dialog());
		} finally {
			s.stop(0);
		}
	}
}
