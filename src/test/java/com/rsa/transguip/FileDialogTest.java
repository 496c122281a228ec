package com.rsa.transguip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.ftplet.Authority;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** FileDialog, OpenDialogLayout and FileList on the device's files and over FTP from a 127.0.0.1 server. */
@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {
	private File root;
	private FtpServer server;
	private int ftpPort;
	private Activity activity;
	private SharedPreferences prefs;
	private String[] opened;
	private FileDialog dialog;

	@Before
	public void setUp() throws Exception {
		// The tree is root/top.txt, root/sub/a.torrent and the empty root/sub/deeper.
		root = Files.createTempDirectory("ftproot").toFile();
		new File(root, "sub/deeper").mkdirs();
		Files.write(new File(root, "sub/a.torrent").toPath(), new byte[] { 1 });
		Files.write(new File(root, "top.txt").toPath(), new byte[] { 1 });
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, read back into ftpPort after start.
		lf.setPort(0);
		sf.addListener("default", lf.createListener());
		// The only account, u with password p, has root as its home, so FTP path "/" is root.
		BaseUser u = new BaseUser();
		u.setName("u");
		u.setPassword("p");
		u.setHomeDirectory(root.getPath());
		u.setAuthorities(Arrays.<Authority>asList(new ConcurrentLoginPermission(0, 0)));
		sf.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		sf.getUserManager().save(u);
		server = sf.createServer();
		server.start();
		ftpPort = sf.getListener("default").getPort();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		new ActivityHelper(activity, activity.getResources());
		prefs = activity.getSharedPreferences(activity.getString(R.string.prefs_file), 0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Fills a 22-field host with empty strings and sets host fields 1 and 8, port 9, login 10 and
	 * 11, mapping 12 and last local directory 16. It then makes slot 1 the active host.
	 */
	private void storeHost(String host1, String host8, String password, String lastLocal, String mapping) {
		String[] h = new String[22];
		Arrays.fill(h, "");
		h[0] = "h";
		h[1] = host1;
		h[8] = host8;
		h[9] = "" + ftpPort;
		h[10] = "u";
		h[11] = password;
		h[12] = mapping;
		h[16] = lastLocal;
		new ConnectionStore(prefs, null).saveHost(1, h);
		prefs.edit().putInt("activeHost", 1).commit();
	}

	private ViewGroup open(boolean remote, boolean selectable) {
		dialog = new FileDialog(activity, remote, selectable, null);
		dialog.setListener(new OpenListener() {
			public void onOpen(String directory, String file) {
				opened = new String[] { directory, file };
			}
		});
		dialog.show();
		// In the layout, child 0 is the path line and child 1 the FileList. Child 2 is the button
		// row, whose first child the tests click as OK.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls every 20 ms for up to 10 s, idling the main looper each round so posted results
		// run; past the deadline it fails with "timed out".
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String entries(FileList list) {
		String s = "";
		// Each entry is followed by a comma, so ".." and "deeper/" give "..,deeper/,".
		for (int i = 0; i < list.getAdapter().getCount(); i++) s += list.getAdapter().getItem(i) + ",";
		return s;
	}

	/** Taps entry in the list once it shows, then waits for the list to show next. */
	private static void tap(final FileList list, String entry, final String next) throws Exception {
		await(() -> entries(list).contains(entry));
		// split drops the trailing empty string, so the index equals the adapter position; entry
		// must match a whole item.
		int pos = Arrays.asList(entries(list).split(",")).indexOf(entry);
		list.performItemClick(null, pos, pos);
		if (next != null) await(() -> entries(list).equals(next));
	}

	private String[] host() {
		return new ConnectionStore(prefs, null).getHostFields(1);
	}

	@Test
	public void remoteAddBrowsesIntoSubDirectoryAndPicksFile() throws Exception {
		// Mapping 12 turns FTP path /sub/ into daemon path /jail/sub/, which the path line and the
		// result both show.
		storeHost("127.0.0.1", "", "p", "", "/sub=/jail/sub");
		ViewGroup layout = open(true, false);
		FileList list = (FileList) layout.getChildAt(1);
		tap(list, "sub/", "..,deeper/,a.torrent,");
		assertEquals("/jail/sub/", ((TextView) layout.getChildAt(0)).getText().toString());
		tap(list, "a.torrent", null);
		// the caller and field 17 get the daemon-side directory of mapping 12
		assertArrayEquals(new String[] { "/jail/sub/", "a.torrent" }, opened);
		assertFalse(dialog.isShowing());
		assertEquals("/jail/sub/", host()[17]);
	}

	@Test
	public void localAddBrowsesDeviceFiles() throws Exception {
		// The last local directory is root/sub/deeper, so the list opens there and ".." climbs to
		// root/sub/.
		storeHost("127.0.0.1", "", "p", root.getPath() + "/sub/deeper", "");
		FileList list = (FileList) open(false, false).getChildAt(1);
		tap(list, "..", "..,deeper/,a.torrent,");
		tap(list, "a.torrent", null);
		assertArrayEquals(new String[] { root.getPath() + "/sub/", "a.torrent" }, opened);
		assertFalse(dialog.isShowing());
		assertEquals(root.getPath() + "/sub/", host()[16]);
	}

	@Test
	public void okInSelectableDialogReturnsDirectoryAndStoresIt() throws Exception {
		// field 8 comes before the daemon host (where no FTP server listens)
		storeHost("127.0.0.2", "127.0.0.1", "p", "", "/sub=/jail/sub");
		ViewGroup layout = open(true, true);
		FileList list = (FileList) layout.getChildAt(1);
		// A selectable dialog omits files, so sub lists only ".." and "deeper/".
		tap(list, "sub/", "..,deeper/,");
		// the path line shows the daemon-side path of mapping 12
		assertEquals("/jail/sub/", ((TextView) layout.getChildAt(0)).getText().toString());
		((ViewGroup) layout.getChildAt(2)).getChildAt(0).performClick();
		assertArrayEquals(new String[] { "/jail/sub/", "" }, opened);
		assertFalse(dialog.isShowing());
		// The chosen directory is kept in field 19, which the reopened dialog below starts from.
		assertEquals("/jail/sub/", host()[19]);
		// reopened at the remembered folder, OK at once returns it daemon-side as well
		opened = null;
		layout = open(true, true);
		FileList reopened = (FileList) layout.getChildAt(1);
		await(() -> entries(reopened).equals("..,deeper/,"));
		assertEquals("/jail/sub/", ((TextView) layout.getChildAt(0)).getText().toString());
		((ViewGroup) layout.getChildAt(2)).getChildAt(0).performClick();
		assertArrayEquals(new String[] { "/jail/sub/", "" }, opened);
	}

	@Test
	public void refusedLoginShowsErrorInPathLine() throws Exception {
		// Field 8 points at the server, but the password "wrong" is refused.
		storeHost("127.0.0.1", "127.0.0.1", "wrong", "", "");
		final TextView path = (TextView) open(true, false).getChildAt(0);
		await(() -> path.getText().toString().startsWith("Error"));
		assertEquals("Error: 530 Authentication failed.", path.getText().toString());
	}
}
