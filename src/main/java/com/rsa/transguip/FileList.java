/*
 * Shows one directory in a ListView and moves through it on taps. A tap on ".." or on a
 * sub-directory calls list, which reads device files at once or starts an FtpListTask whose result
 * returns on the UI thread; both routes end in showResult. A tap on a file goes to the
 * OpenListener with the current path.
 */
package com.rsa.transguip;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists a directory of the device, or of the daemon host over FTP: ".." to go up, the
 * sub-directories ending in '/', then the files (left out when choosing a directory).
 */
final class FileList extends ListView {
	/**
	 * Host fields read by FtpListTask: 1 and 8 for the host, 9 for the port, and 10 and 11 for the
	 * login.
	 */
	private String[] hostSettings;
	private boolean remote;
	private boolean selectable;
	/** The listed directory, ending in '/'. */
	private String path = "/";
	private ArrayAdapter<String> adapter;
	private ChooserListener chooserListener = null;
	private OpenListener openListener = null;

	public FileList(Context context, String[] hostSettings, boolean remote, boolean selectable) {
		super(context);
		this.hostSettings = hostSettings;
		this.remote = remote;
		this.selectable = selectable;
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String entry = adapter.getItem(position);
				if (entry.equals("..")) {
					// Drops the trailing '/' and cuts after the last one left, so "/a/b/" becomes
					// "/a/". ".." is never listed at "/", so p is never empty here.
					String p = path.substring(0, path.length() - 1);
					list(p.substring(0, p.lastIndexOf('/') + 1), true);
				}
				else if (entry.endsWith("/")) {
					// path ends in '/' and the entry carries its own '/', so "/a/" plus "b/" gives
					// "/a/b/".
					list(path + entry, true);
				}
				else if (openListener != null) {
					openListener.onOpen(path, entry);
				}
			}
		});
	}

	public final void setChooserListener(ChooserListener l) {
		chooserListener = l;
	}

	public final void setOpenListener(OpenListener l) {
		openListener = l;
	}

	/** Lists the directory; only a failure is reported. */
	public final void setPath(String path) {
		list(path, false);
	}

	/** Lists newPath; report tells the ChooserListener the new path once it is listed. */
	private void list(String newPath, boolean report) {
		// Keeps path ending in '/', which the ".." step and the path + entry join rely on.
		if (!newPath.endsWith("/")) newPath += "/";
		if (remote) {
			new FtpListTask(newPath, report).execute();
			return;
		}
		// listFiles gives null when newPath is no readable directory; newPath itself then goes to
		// showResult as the error text.
		File[] files = new File(newPath).listFiles();
		if (files == null) {
			showResult(newPath, newPath, report);
			return;
		}
		ArrayList<String> dirs = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		for (File f : files) {
			if (f.isDirectory()) dirs.add(f.getName());
			else names.add(f.getName());
		}
		showResult(newPath, new ArrayList[] { dirs, names }, report);
	}

	/** result is the error text or the lists of directories and files. */
	private void showResult(String newPath, Object result, boolean report) {
		if (result instanceof String) {
			if (chooserListener != null) chooserListener.onChooseCancel((String) result);
			return;
		}
		ArrayList<String>[] lists = (ArrayList<String>[]) result;
		Collections.sort(lists[0], String.CASE_INSENSITIVE_ORDER);
		Collections.sort(lists[1], String.CASE_INSENSITIVE_ORDER);
		// path changes only here, after a successful listing, so a failed listing leaves the
		// previous directory and its entries shown.
		path = newPath;
		adapter.clear();
		if (!path.equals("/")) adapter.add("..");
		for (String d : lists[0]) adapter.add(d + "/");
		if (!selectable) adapter.addAll(lists[1]);
		if (report && chooserListener != null) chooserListener.onChoose(path);
	}

	/** Lists a directory over FTP (host field 8, or 1 when 8 is empty) in passive mode. */
	private final class FtpListTask extends AsyncTask<Void, Void, Object> {
		private String newPath;
		private boolean report;

		FtpListTask(String newPath, boolean report) {
			this.newPath = newPath;
			this.report = report;
		}

		@Override
		protected Object doInBackground(Void... params) {
			FTPClient ftp = new FTPClient();
			try {
				String host = hostSettings[8].length() > 0 ? hostSettings[8] : hostSettings[1];
				int port = FTPClient.DEFAULT_PORT;
				// An empty or non-numeric field 9 keeps the default FTP port.
				try { port = Integer.parseInt(hostSettings[9]); } catch (NumberFormatException e) {};
				ftp.connect(host, port);
				// A refused connect or login ends the task with the server's last reply, such as
				// "530 Authentication failed.", which showResult passes on as an error.
				if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())
						|| !ftp.login(hostSettings[10], hostSettings[11])) {
					return ftp.getReplyString().trim();
				}
				ftp.enterLocalPassiveMode();
				if (!ftp.changeWorkingDirectory(newPath)) return ftp.getReplyString().trim();
				ArrayList<String> dirs = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				for (FTPFile f : ftp.listFiles()) {
					String name = f.getName();
					// Dropped because showResult adds its own ".." entry.
					if (name.equals(".") || name.equals("..")) continue;
					if (f.isDirectory()) dirs.add(name);
					else names.add(name);
				}
				ftp.logout();
				return new ArrayList[] { dirs, names };
			}
			catch (IOException e) {
				return ActivityHelper.describeException(e);
			}
			finally {
				// Runs on every path, including an early return or an IOException; a failure to
				// disconnect is ignored so the result above stands.
				try { ftp.disconnect(); } catch (IOException e) {};
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// Each task carries its own newPath and report; with two in flight, the one that
			// finishes last decides what is shown.
			showResult(newPath, result, report);
		}
	}
}
