/*
 * Checks that Torrent reads its status code according to the shared static rpc_version, and that
 * toString(int) renders the added date, total size and download limit as text.
 */
package com.rsa.transguip.model;

import static org.junit.Assert.*;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;

public class TorrentTest {
	@Test public void statusCodingFollowsRpcVersion() {
		Torrent t = new Torrent();
		Torrent.rpc_version = 13;
		assertFalse(Torrent.isQueueSupported());
		t.status = 4;
		assertTrue(t.isDownloading());
		t.status = 16;
		assertTrue(t.isStoped());
		t.status = 2;
		assertTrue(t.isChecking());
		t.status = 0;
		assertFalse(t.isStoped());
		// From version 14 the same codes decode differently: 0 now counts as stopped and 16 no
		// longer does.
		Torrent.rpc_version = 14;
		assertTrue(Torrent.isQueueSupported());
		assertTrue(t.isStoped());
		t.status = 3; // download wait
		assertTrue(t.isDownloading());
		t.status = 16;
		assertFalse(t.isStoped());
		t.status = 6;
		assertFalse(t.isDownloading() || t.isChecking() || t.isStoped());
	}

	@Test public void textOfDateSizeAndSpeedLimit() throws Exception {
		Torrent t = new Torrent();
		// Seconds; the expected text multiplies by 1000 for Date.
		t.addedDate = 1700000000L;
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(1700000000000L)),
				t.toString(1));
		// 3 << 20 is 3145728 bytes.
		t.totalSize = 3 << 20;
		assertEquals("3 MB", t.toString(58));
		t.downloadLimit = 50;
		// Round-trips the limit text through Request.parseSpeed.
		assertEquals(50L, (long) Request.parseSpeed(t.toString(11)));
	}
}
