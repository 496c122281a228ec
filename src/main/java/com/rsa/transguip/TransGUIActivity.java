/*
 * Drives the main torrent list of a client that talks to a Transmission daemon over JSON-RPC.
 * onStart loads the active host and the saved view settings, then starts a refresh through
 * RpcTask. Each network call is an RpcTask whose integer tag chooses the RPC method in
 * doInBackground and the follow-up in onPostExecute, so a full refresh runs session-get and then
 * torrent-get, whose response rebuilds the table and the filter counters. Menus, dialogs and
 * header taps change shared fields such as filterMode, sortSettings, columnVisible, downloadDir
 * and selectedTorrentId, then refresh or redraw from lastResponse. Adding a torrent chains
 * startAddTorrent, readAndEncodeTorrentFile, askDownloadLocation, torrent-add and, optionally,
 * file selection; onStop persists the settings and updates the widgets.
 */
package com.rsa.transguip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rsa.transguip.appwidget.DownloadInfoConfigure;
import com.rsa.transguip.appwidget.DownloadInfoWidget;
import com.rsa.transguip.appwidget.DownloadInfoWidgetLarge;
import com.rsa.transguip.model.ArgumentsReq;
import com.rsa.transguip.model.Request;
import com.rsa.transguip.model.Response;
import com.rsa.transguip.model.Stats;
import com.rsa.transguip.model.Torrent;
import com.rsa.transguip.model.TorrentComparator;
import com.rsa.transguip.model.TrackerStat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class TransGUIActivity extends Activity implements View.OnClickListener, View.OnCreateContextMenuListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Names of the files of the torrent being added, filled from the tag 11 response; fileSizes is
	 * parallel to it, and a position in either array is the file index sent back in
	 * files_unwanted.
	 */
	String fileNames[];
	long fileSizes[];
	/**
	 * Positions the user left checked in the file selection dialog; tag 12 marks every other file
	 * index as unwanted.
	 */
	long wantedFileIndexes[];
	boolean fileListReady;
	/**
	 * Last task started by runRequest, cancelled in onStop; tasks started directly by
	 * runTorrentAction or by the rename dialog are not recorded here.
	 */
	private RpcTask currentTask;
	// indexes in Torrent.fields of the table columns
	private static final int[] columnFieldIds =
	{ 55, 31, 58, 38, 37, 36, 44, 45, 15, 63, 10, 60, 1, 8, 0, 2, 53, 22 };

	/**
	 * Static, so the column choice is shared by every instance. Bit i of the longFields preference
	 * maps to entry i, and entry i maps to columnFieldIds[i].
	 */
	private static boolean[] columnVisible = new boolean[columnFieldIds.length];
	/**
	 * Built in onCreate as the Torrent field name followed by the header text in brackets; used by
	 * the column setup and sort field dialogs.
	 */
	private static String[] columnMenuTitles = new String[columnFieldIds.length];
	private TableLayout torrentTable;
	ActivityHelper appState;
	private int filterTorrentId;
	/**
	 * Labels from R.array.hFilter, indexed by the FILTER_ constants; filterCounts and
	 * filterLabelsWithCounts use the same index.
	 */
	private String filterLabels[];
	private int filterCounts[];
	private String filterLabelsWithCounts[];
	/**
	 * Background color of the next shown row; toggled after each row so that rows alternate.
	 */
	private int rowColorState;
	/**
	 * Torrent being added: first the typed path or link, then replaced by Base64 content once a
	 * file is read, and sent by tag 4 as filename or metainfo depending on addSource.
	 */
	private String pendingTorrentData;
	private Uri intentUri;
	boolean skipDownloadDir;
	boolean addFromFile;
	boolean startNow;
	/**
	 * 0 reads a file path on this device, 1 passes the text to the daemon as is, 2 reads intentUri
	 * through the content resolver.
	 */
	private int addSource;
	private String columnHeaders[];
	private boolean altSpeedOn;
	private Handler handler = new Handler();
	/**
	 * Auto refresh period in milliseconds, from the refreshPeriod preference given in seconds.
	 */
	private int refreshPeriodMs;
	/**
	 * Substring matched against torrent names in name filter mode; an empty pattern matches every
	 * name.
	 */
	private String filterPattern = "";
	private int filterMode = FILTER_MODE_ALL;
	static Resources resources;
	private final int sourceNone = 0, sourceLocal = 1, sourceRemote = 2;
	/**
	 * Sort field and direction; a sortFieldID of -1 keeps the order the daemon returned and skips
	 * sorting.
	 */
	TorrentComparator sortSettings = new TorrentComparator();
	/**
	 * Torrent count per tracker key, rebuilt on every table update and listed by the tracker
	 * filter dialog.
	 */
	private Hashtable<String, Integer> trackerCounts = new Hashtable<String, Integer>();
	/**
	 * Position of the chosen entry in the sorted tracker list; it only preselects that entry when
	 * the dialog opens again.
	 */
	private int trackerFilterIndex = 0;
	private String trackerFilterName = ""; // no filter is applied
	/**
	 * Target directory shared by the add flow (tag 4) and the set location action (command 5);
	 * each writes it just before its own request.
	 */
	String downloadDir;
	/**
	 * Directories typed during this run, offered as completions in the download location dialog.
	 */
	HashSet<String> knownDownloadDirs = new HashSet<String>();
	/**
	 * Lets checkLicense run once per activity instance, although onStart runs on every start.
	 */
	private boolean hostsInitialized;
	/**
	 * True when onCreate got no saved state; together with intentConsumed it makes the launch
	 * intent's URI be added at most once.
	 */
	private boolean freshLaunch;
	private boolean intentConsumed;
	/**
	 * RPC URL plus version for which the user turned off the version warning; compared in
	 * checkRPCVersion and persisted as hostRPC.
	 */
	private String hostRpcUrl;
	int activeHostIndex;
	private LicenseGuard layoutHelper;
	/**
	 * False until the first auto refresh tick, which does a full refresh; later ticks fetch
	 * torrents only.
	 */
	private boolean refreshPending;
	/**
	 * Longest name shown in the table; 0, including a blank or unparsable preference, disables
	 * cutting.
	 */
	private int nameLengthLimit;
	private boolean cutNameFromHead;
	private String renameSourcePath;
	String newTorrentName;
	HashSet<String> knownRenameNames = new HashSet<String>();
	/**
	 * Torrent targeted by the last context menu item or by a just-added torrent; static, and read
	 * by RpcTask for tags 11 to 14 and by the confirmation dialogs.
	 */
	static int selectedTorrentId;
	/**
	 * Ids of checked rows, kept across table rebuilds so that checks survive a refresh; cleared
	 * when the host changes.
	 */
	private HashSet<Long> checkedTorrentIds = new HashSet<Long>();
	/**
	 * Set while a context menu is built so that the auto refresh tick does not rebuild the table
	 * under it; cleared when an item is chosen.
	 */
	private boolean contextMenuOpen;
	/**
	 * Item ids of the torrent context menu; the start, stop and reannounce ids minus menuStart
	 * give the action command number.
	 */
	private final int menuIdZero = 0;
	private final int menuDetails = 1;
	private final int menuSetupColumns = 2;
	private final int menuFilterThis = 3;
	private final int menuIdFour = 4;
	private final int menuIdSix = 6;
	private final int menuIdSeven = 7;
	private final int menuIdEight = 8;
	private final int menuIdNine = 9;
	private final int menuStart = 10;
	private final int menuStartNow = 11;
	private final int menuStop = 12;
	private final int menuVerify = 13;
	private final int menuReannounce = 14;
	private final int menuSetLocation = 15;
	/**
	 * Last torrent-get response, reused to redraw after sort changes without a request and to look
	 * up torrents by id; set to null on a host switch.
	 */
	Response lastResponse;
	ConnectionStore hostStore;

	/**
	 * Runs one RPC call off the main thread. params[0][0] is the tag that picks the request; for
	 * tag 3, params[0][1] is the command and params[0][2] its argument, and params[1] holds
	 * torrent ids or null.
	 */
	final class RpcTask extends AsyncTask<Integer[], Integer, Response>
	{
		private RpcTask()
		{
		}

		@Override
		protected final Response doInBackground(Integer[]... params)
		{
			Request req = new Request();
			// The tag travels in the request so that onPostExecute can route the response by
			// response.tag.
			req.tag = params[0][0];
			switch (params[0][0])
			{
			case 0:
				req.method = "session-get";
				break;
			case 1:
			case 8:
				req.method = "session-stats";
				break;
			case 2:
				req.method = "torrent-get";
				req.arguments = new ArgumentsReq();
				req.arguments.fields = new ArrayList<String>();
				req.arguments.fields.add("id");
				req.arguments.fields.add("name");
				req.arguments.fields.add("status");
				// queuePosition is asked for only when the daemon supports queues.
				if (Torrent.isQueueSupported()) req.arguments.fields.add("queuePosition");
				req.arguments.fields.add("error");
				req.arguments.fields.add("percentDone");
				req.arguments.fields.add("recheckProgress");
				req.arguments.fields.add("rateDownload");
				req.arguments.fields.add("rateUpload");
				req.arguments.fields.add("trackerStats");
				req.arguments.fields.add("downloadDir");
				// plus the fields of the visible columns
				for (int i = 0; i < columnVisible.length; i++)
				{
					if (columnVisible[i])
					{
						req.arguments.fields.add(Torrent.fields[columnFieldIds[i]]);
					}
				}
				// The sort field is fetched even when its column is hidden so the comparator has
				// values; the same field name can then appear twice in the list.
				if (sortSettings.sortFieldID >= 0)
				{
					req.arguments.fields.add(Torrent.fields[sortSettings.sortFieldID]);
				}
				// In id filter mode only that torrent is fetched, so every filter counter then
				// describes just that one torrent.
				if (filterMode == FILTER_BY_ID)
				{
					req.arguments.ids = new ArrayList<Long>();
					req.arguments.ids.add((long) filterTorrentId);
				}
				break;
			case 3:
				req.method = Request.getMethod(params[0][1]);
				req.arguments = new ArgumentsReq();
				// params[1] is null for start all and stop all, which leaves ids unset so the
				// command carries no id list.
				if (params[1] != null)
				{
					req.arguments.ids = new ArrayList<Long>();
					for (int i = 0; i < params[1].length; i++)
					{
						req.arguments.ids.add((long) params[1][i]);
					}
				}
				// Command 6 comes from the remove dialogs with 1 meaning delete data, 7 from the
				// priority items with -1, 0 or 1, and 5 from set location with 1 meaning move the
				// data.
				if (params[0][1] == 6)
				{
					req.arguments.delete_local_data = params[0][2] == 1;
				}
				else if (params[0][1] == 7)
				{
					req.arguments.bandwidthPriority = (long) params[0][2];
				}
				else if (params[0][1] == 5)
				{
					req.arguments.location = downloadDir;
					req.arguments.move = params[0][2] == 1;
				}
				break;
			case 4:
				req.method = "torrent-add";
				req.arguments = new ArgumentsReq();
				// paused is the opposite of the start torrent choice; the path without dialogs
				// sets startNow, so it always starts.
				req.arguments.paused = !startNow;
				// Source 1 sends the text as a filename for the daemon to resolve; sources 0 and 2
				// send the Base64 content read earlier.
				if (addSource == 1)
				{
					req.arguments.filename = pendingTorrentData;
				}
				else
				{
					req.arguments.metainfo = pendingTorrentData;
				}
				// download_dir is left out when the default location was chosen, so the daemon
				// applies its own default.
				if (!skipDownloadDir)
				{
					if (downloadDir != null)
					{
						req.arguments.download_dir = downloadDir;
					}
				}
				break;
			case 6:
				req.method = "session-set";
				req.arguments = new ArgumentsReq();
				req.arguments.alt_speed_enabled = true;
				break;
			case 7:
				req.method = "session-set";
				req.arguments = new ArgumentsReq();
				req.arguments.alt_speed_enabled = false;
				break;
			case 9:
				req.method = "port-test";
				break;
			case 10:
				req.method = "free-space";
				req.arguments = new ArgumentsReq();
				// Asks for free space at the default download dir that the last session-get
				// stored.
				req.arguments.path = Torrent.download_dir;
				break;
			case 11:
				req.method = "torrent-get";
				req.arguments = new ArgumentsReq();
				req.arguments.ids = new ArrayList<Long>();
				// Fetches only the file list of the selected torrent.
				req.arguments.ids.add((long) selectedTorrentId);
				req.arguments.fields = new ArrayList<String>();
				req.arguments.fields.add("files");
				break;
			case 12:
				req.method = Request.getMethod(7);
				req.arguments = new ArgumentsReq();
				req.arguments.ids = new ArrayList<Long>();
				req.arguments.ids.add((long) selectedTorrentId);
				// Example: with 4 files and positions 0 and 2 checked, wanted is [0, 2] and
				// unwanted becomes [1, 3]; only the unwanted list goes into the request.
				ArrayList<Long> wanted = new ArrayList<Long>();
				ArrayList<Long> unwanted = new ArrayList<Long>();
				for (int i = 0; i < wantedFileIndexes.length; i++)
				{
					wanted.add(wantedFileIndexes[i]);
				}
				for (int i = 0; i < fileNames.length; i++)
				{
					if (!wanted.contains((long)i))
					{
						unwanted.add((long)i);
					}
				}
				req.arguments.files_unwanted = unwanted;
				break;
			case 13:
				req.method = Request.getMethod(0);
				req.arguments = new ArgumentsReq();
				req.arguments.ids = new ArrayList<Long>();
				req.arguments.ids.add((long) selectedTorrentId);
				break;
			case 14:
				req.method = Request.getMethod(6);
				req.arguments = new ArgumentsReq();
				req.arguments.ids = new ArrayList<Long>();
				req.arguments.ids.add((long) selectedTorrentId);
				req.arguments.delete_local_data = false;
				break;
			case 15:
				req.method = Request.getMethod(12);
				req.arguments = new ArgumentsReq();
				req.arguments.ids = new ArrayList<Long>();
				// For tag 15, params[0][1] carries the torrent id, not a command.
				req.arguments.ids.add((long) params[0][1].intValue());
				// path is the torrent's current name and name is the replacement.
				req.arguments.path = renameSourcePath;
				req.arguments.name = newTorrentName;
				break;
			default:
				break;
			}
			// Blocks on the shared RpcClient; a null return makes onPostExecute show the client's
			// error.
			return ActivityHelper.settings.fetch(req);
		}

		/**
		 * Runs on the main thread and posts the handling once more. The spinner is hidden first,
		 * so it also goes away on failure; any result other than success is shown as an error
		 * toast, or as the suggest_browser dialog for an invalid or corrupt torrent, and the
		 * routing by tag is skipped, except that a failed free-space call still goes on to
		 * torrent-get.
		 */
		@Override
		protected final void onPostExecute(final Response response)
		{
			(new Handler()).post(new Runnable()
			{
				@Override
				public void run()
				{
					setRefreshing(false);
					if (response == null)
					{
						appState.showErrorToast(ActivityHelper.settings.error);
						return;
					}
					if ((response.result != null) && !"success".equals(response.result))
					{
						if (response.result.startsWith("invalid or corrupt"))
							appState.showDialog(resources.getString(R.string.suggest_browser_head), resources.getString(R.string.suggest_browser), false);
						else if (response.tag == 10)
							runRequest(2);
						else
							appState.showErrorToast(response.result);
						return;
					}
					switch ((int) response.tag)
					{
					case 0:
						// After the version check, the daemon's RPC version, alt speed state and
						// default download dir are stored and the status bar shows the version and
						// free space; free-space (RPC 15 and up) and torrent-get complete the full
						// refresh.
						if (!checkRPCVersion(response.arguments.rpc_version)) return;
						Torrent.rpc_version = response.arguments.rpc_version;
						setAltSpeedIcon(response.arguments.alt_speed_enabled);
						Torrent.download_dir = response.arguments.download_dir;
						setStatusBarText(R.id.sb0, resources.getString(R.string.v) + response.arguments.version);
						setStatusBarText(R.id.sb1, resources.getString(R.string.free) + Response.FileSize2Str(response.arguments.download_dir_free_space));
						runRequest(response.arguments.rpc_version >= 15 ? 10 : 2);
						break;
					case 10:
						setStatusBarText(R.id.sb1, resources.getString(R.string.free) + Response.FileSize2Str(response.arguments.size_bytes));
						runRequest(2);
						break;
					case 2:
						// Kept before drawing so that later sort changes can redraw from it.
						lastResponse = response;
						if (response.arguments.torrents != null)
						{
							updateTorrentTable(response);
						}
						updateFilterLabels();
						runRequest(1);
						break;
					case 1:
						setStatusBarText(R.id.sb2, resources.getString(R.string.d) + Response.Speed2Str(response.arguments.downloadSpeed));
						setStatusBarText(R.id.sb3, resources.getString(R.string.u) + Response.Speed2Str(response.arguments.uploadSpeed));
						break;
					case 8:
						showSessionStats(response);
						break;
					case 9:
						appState.showDialog(resources.getString(R.string.test_incoming_port),
								resources.getString(response.arguments.port_is_open ? R.string.port_is_open : R.string.port_is_closed), false);
						break;
					case 4:
						// With file selection on, the new torrent's id becomes selectedTorrentId
						// and its file list is fetched; otherwise the table just refreshes.
						if ((response.arguments.torrent_added != null) && addFromFile)
						{
							// let the user choose the files of the added torrent
							selectedTorrentId = (int) response.arguments.torrent_added.id;
							runRequest(11);
							break;
						}
						if (response.arguments.torrent_duplicate != null)
							appState.showErrorToast(resources.getString(R.string.duplicate_torrent));
						else
							appState.showDoneToast();
						requestRefresh(false);
						break;
					case 11:
						// Uses only the first torrent of the response, the one asked for by id;
						// hide_files_path_in_add_dialog shows only the part after the last '/'.
						if ((response.arguments.torrents == null) || response.arguments.torrents.isEmpty()) break;
						ArrayList<String> names = new ArrayList<String>();
						ArrayList<Long> sizes = new ArrayList<Long>();
						boolean hidePath = ActivityHelper.defaultPrefs.getBoolean("hide_files_path_in_add_dialog", false);
						for (com.rsa.transguip.model.File file : response.arguments.torrents.get(0).files)
						{
							names.add(hidePath ? file.name.substring(file.name.lastIndexOf('/') + 1) : file.name);
							sizes.add(file.length);
						}
						fileNames = names.toArray(new String[names.size()]);
						fileSizes = new long[sizes.size()];
						for (int i = 0; i < fileSizes.length; i++)
						{
							fileSizes[i] = sizes.get(i);
						}
						fileListReady = true;
						showSelectFilesDialog();
						break;
					// Alt speed changes need a full refresh so that session-get updates the snail
					// icon.
					case 6:
					case 7:
						appState.showDoneToast();
						requestRefresh(true);
						break;
					// After a torrent action or file or rename change, a done toast shows (not
					// for 14) and only the torrents are fetched again.
					case 3:
					case 12:
					case 13:
					case 15:
						appState.showDoneToast();
					case 14:
						requestRefresh(false);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Each filter mode also indexes filterLabels and filterCounts, so this order follows
	 * R.array.hFilter.
	 */
	private static final int FILTER_MODE_ALL = 0;
	private static final int FILTER_MODE_ACTIVE = 1;
	private static final int FILTER_MODE_INACTIVE = 2;
	private static final int FILTER_MODE_COMPLETE = 3;
	private static final int FILTER_MODE_INCOMPLETE = 4;
	private static final int FILTER_MODE_DOWNLOADING = 5;
	private static final int FILTER_MODE_STOPED = 6;
	private static final int FILTER_MODE_CHECKING = 7;
	private static final int FILTER_MODE_ERROR = 8;
	private static final int FILTER_MODE_NAME = 9;
	private static final int FILTER_BY_ID = 10;
	private static final int FILTER_BY_TRACKER = 11;

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// resources is static and also read by formatStats; the theme is applied before
		// setContentView so that the inflated views use it.
		resources = getResources();
		appState = new ActivityHelper(this, resources);
		ActivityHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		filterLabels = resources.getStringArray(R.array.hFilter);
		filterCounts = new int[filterLabels.length];
		filterLabelsWithCounts = new String[filterLabels.length];
		columnHeaders = resources.getStringArray(R.array.useHeader);
		setContentView(R.layout.main);
		findViewById(R.id.bHost).setOnClickListener(this);
		findViewById(R.id.bRefresh).setOnClickListener(this);
		// Draws the filter button with zero counts until the first torrent list arrives.
		updateFilterLabels();
		setRefreshing(false);
		setAltSpeedIcon(false);
		findViewById(R.id.bAltSpeed).setOnClickListener(this);
		torrentTable = (TableLayout) findViewById(R.id.tTorrents);
		for (int i = 0; i < columnFieldIds.length; i++)
		{
			columnMenuTitles[i] = Torrent.fields[columnFieldIds[i]] + " (" + columnHeaders[i] + ")";
		}
		// A saved state means a recreation, such as after rotation, so the launch intent is not
		// handled again.
		freshLaunch = savedInstanceState == null;
		layoutHelper = new LicenseGuard(this, resources);
	}

	@Override
	protected void onDestroy()
	{
		layoutHelper.finalize();
		super.onDestroy();
	}

	/** Called when the activity is started */
	@Override
	protected void onStart()
	{
		super.onStart();
		// The first run stores the current time in seconds; onStop writes it back so that it is
		// kept.
		ActivityHelper.time = ActivityHelper.prefs.getLong("appInstallDate", 0);
		if (ActivityHelper.time == 0) ActivityHelper.time = (new Date().getTime()) / 1000 ;
		int hCount;
		ActivityHelper.activity = this;
		hostStore = new ConnectionStore(ActivityHelper.prefs, ActivityHelper.defaultPrefs);
		// A non-negative hostID extra overrides the saved host; an index past the end is clamped
		// to the last host, for example a saved 3 with 2 hosts gives 1.
		activeHostIndex = ActivityHelper.prefs.getInt("activeHost", 0);
		int extraHostID = getIntent().getIntExtra("hostID", -1);
		if (extraHostID >= 0) activeHostIndex = extraHostID;
		// With no hosts, the host list opens in add mode and the rest of onStart is skipped, so no
		// refresh runs.
		hCount = hostStore.migrateLegacyHost();
		if (hCount != 0)
		{
			if (activeHostIndex >= hCount)
				activeHostIndex = hCount - 1;
		}
		else
		{
			startActivity(new Intent(this, HostListActivity.class).putExtra("addHost", true));
			return;
		}
		// The RPC client is static and created once, then pointed at the active host by
		// loadHostSettings; element 0 of the result is shown in the title.
		if (ActivityHelper.settings == null) ActivityHelper.settings = new RpcClient(LicenseGuard.getSignatureHash(this));
		String[] activeHost = hostStore.loadHostSettings(activeHostIndex, ActivityHelper.settings);
		this.setTitle(resources.getString(R.string.app_name_pro) + " - " + activeHost[0]);
		// A blank or non-numeric nameLimit gives 0, which turns off name cutting.
		try {nameLengthLimit = Integer.parseInt(ActivityHelper.defaultPrefs.getString("nameLimit", "")); } 
		catch (NumberFormatException e) { nameLengthLimit = 0; }
		cutNameFromHead = ActivityHelper.defaultPrefs.getBoolean("cutFromHead", false);
		filterPattern = ActivityHelper.prefs.getString("fTorrentName", "");
		filterMode = ActivityHelper.prefs.getInt("torFilter", FILTER_MODE_ALL);
		filterTorrentId = ActivityHelper.prefs.getInt("torFilterID", 0);
		hostRpcUrl = ActivityHelper.prefs.getString("hostRPC", "");
		sortSettings.sortFieldID = ActivityHelper.prefs.getInt("sortFieldID", -1);
		sortSettings.sortOrder = ActivityHelper.prefs.getBoolean("sortOrder", false);
		trackerFilterName = ActivityHelper.prefs.getString("fTrackerName", "");
		trackerFilterIndex = ActivityHelper.prefs.getInt("trackerFilter", 0);
		try
		{
			ActivityHelper.packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}
		// Default columns depend on the screen width in dp: up to 320 gives bits 0 to 3 (15), up
		// to 600 bits 0 to 7 (255), up to 1024 bits 0 to 9, 12 and 15 (0x93ff), wider bits 0 to 12
		// and 15 (0x9fff). Example: 720 px at density 2.0 is 360 dp, so the first eight columns
		// show.
		DisplayMetrics m = getResources().getDisplayMetrics();
		int w = (int) (m.widthPixels/m.density);
		int flags = 0x9fff;
		// use narrow layout, set default values
		if (w <= 320) flags = 15; else if (w <= 600) flags = 255; else if (w <= 1024) flags = 0x93ff;
		int storedFlags = ActivityHelper.prefs.getInt("longFields", flags);
		// keep the default fields if no fields selected before
		if (storedFlags != 0) flags = storedFlags;
		// Bit i of the flags turns on column i; 5, for example, shows columns 0 and 2.
		for (int i = 0; i < columnVisible.length; i++)
		{
			columnVisible[i] = ((flags >> i) & 1) != 0;
		}
		// checkLicense runs only on the first onStart of this instance.
		if (!hostsInitialized)
		{
			layoutHelper.checkLicense();
			hostsInitialized = true;
		}
		Uri uri;
		// Runs only on a fresh launch and only once, so returning from settings or another
		// activity does not add the torrent again.
		if (freshLaunch && !intentConsumed)
		{
			// file and content uris are read by the app, other uris are passed to the daemon as is
			uri = getIntent().getData();
			if (uri != null)
			{
				intentUri = uri;
				String s = uri.getScheme();
				// For file and content URIs the path is only shown in the dialog, because
				// readAndEncodeTorrentFile reads intentUri itself for source 2; other schemes go
				// through decodeXt and are added as source 1.
				if (s.equals("file") || s.equals("content"))
				{
					startAddTorrent(uri.getPath(), 2);
				}
				else
				{
					startAddTorrent(ActivityHelper.decodeXt(uri.toString()), 1);
				}
			}
			intentConsumed = true;
		}
		// With auto refresh, the first tick comes after 100 ms and does the full refresh.
		// Callbacks are removed first so that a restart never runs two loops; a non-numeric period
		// falls back to a single full refresh with no repeats.
		if (ActivityHelper.defaultPrefs.getBoolean("useAutoRefresh", false))
		{
			try
			{
				String refreshPeriodStr = ActivityHelper.defaultPrefs.getString("refreshPeriod", "");
				refreshPending = false;
				// Example: a period of "5" gives 5000 ms.
				refreshPeriodMs = 1000 * Integer.parseInt(refreshPeriodStr);
				handler.removeCallbacks(refreshRunnable);
				handler.postDelayed(refreshRunnable, 100);
			}
			catch (NumberFormatException ignored)
			{
				handler.removeCallbacks(refreshRunnable);
				requestRefresh(true);
			}
		}
		else
		{
			handler.removeCallbacks(refreshRunnable);
			requestRefresh(true);
		}
		if (ActivityHelper.defaultPrefs.getBoolean("tableRowsExtraSize", false))
		{
			ActivityHelper.scale = 1.5f;
		}
		else
		{
			ActivityHelper.scale = 1.0f;
		}
		ActivityHelper.textSize = 16;
		String textSizePrefStr = ActivityHelper.defaultPrefs.getString("tableFontSize", "120");
		try
		{
			// Percent of a base size of 16 with integer division: the default "120" gives 16 * 120
			// / 100 = 19; unparsable text keeps 16.
			ActivityHelper.textSize = 16 * Integer.parseInt(textSizePrefStr) / 100;
		}
		catch (NumberFormatException ignored)
		{
		} catch (ArithmeticException ignored) {
		}
		// Widgets are refreshed with the host and settings just loaded.
		DownloadInfoConfigure.updateAllWidgets(this);
	}

	/** Called when the activity is stopped */
	@Override
	protected void onStop()
	{
		super.onStop();
		// Stop refreshing, when Activity is hidden
		handler.removeCallbacks(refreshRunnable);
		// A pending request is cancelled so that its result does not arrive while the activity is
		// hidden.
		if (currentTask != null) currentTask.cancel(true);
		SharedPreferences.Editor e = ActivityHelper.prefs.edit();
		e.putString("fTorrentName", filterPattern);
		e.putInt("torFilter", filterMode);
		e.putInt("torFilterID", filterTorrentId);
		e.putString("hostRPC", hostRpcUrl);
		e.putLong("appInstallDate", ActivityHelper.time);
		e.putInt("sortFieldID", sortSettings.sortFieldID);
		e.putBoolean("sortOrder", sortSettings.sortOrder);
		e.putString("fTrackerName", trackerFilterName);
		e.putInt("trackerFilter", trackerFilterIndex);
		// store visible columns
		int flags = 0;
		// Packs columnVisible back into bits, the reverse of onStart; only columns 0 and 2 visible
		// stores 5, and all hidden stores 0, which onStart replaces with the width default.
		for (int i = 0; i < columnVisible.length; i++)
		{
			if (columnVisible[i]) flags |= (1 << i);
		}
		e.putInt("longFields", flags);
		e.commit();
		// Sends an update broadcast carrying the ids of each widget provider so that both widget
		// sizes redraw.
		Intent intent = new Intent(this, DownloadInfoWidget.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
		int[] ids = widgetManager.getAppWidgetIds(new ComponentName(this, DownloadInfoWidget.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(intent);
		Intent intent2 = new Intent(this, DownloadInfoWidgetLarge.class); 
		intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE); 
		int[] ids2 = widgetManager.getAppWidgetIds(new ComponentName(this,DownloadInfoWidgetLarge.class));
		intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2);
		sendBroadcast(intent2);
	}
	
	private void resetFilterCounts()
	{
		for (int i = 0; i < filterCounts.length; i++)
		{
			filterCounts[i] = 0;
		}
	} 

	/**
	 * Rebuilds each label with its count, adding the pattern, id or tracker name for the three
	 * modes that take a parameter, for example label 'foo' (3); the filter button then shows the
	 * label of the current mode, and the filter dialog lists the same array.
	 */
	final void updateFilterLabels()
	{
		for (int i = 0; i < filterCounts.length; i++)
		{
			filterLabelsWithCounts[i] = filterLabels[i];
			if (i == FILTER_MODE_NAME) filterLabelsWithCounts[i] +=" '"+filterPattern+"'";
			if (i == FILTER_BY_ID) filterLabelsWithCounts[i] +=" "+Integer.toString(filterTorrentId);
			if (i == FILTER_BY_TRACKER) filterLabelsWithCounts[i] +=" '"+trackerFilterName+"'";
			filterLabelsWithCounts[i] += " (" + Long.toString(filterCounts[i]) + ")";
		}
		View v = findViewById(R.id.bFilter);
		v.setOnClickListener(this);
		((TextView)v).setText(filterLabelsWithCounts[filterMode]);
	}

	/**
	 * Auto refresh tick: the first tick does a full refresh and sets refreshPending so that later
	 * ticks fetch only torrents; while a context menu is open the refresh is skipped, but the next
	 * tick is still scheduled.
	 */
	private Runnable refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (!contextMenuOpen)
			{
				requestRefresh(!refreshPending);
				refreshPending = true;
			}
			handler.postDelayed(refreshRunnable, refreshPeriodMs);
		}
	};

	/**
	 * Starts a request for a single tag with no id array; the spinner stays until onPostExecute
	 * runs.
	 */
	private void runRequest(int requestId)
	{
		setRefreshing(true);
		Integer[] req = { requestId };
		currentTask = new RpcTask();
		currentTask.execute(req);
	}

	/**
	 * Redraws the whole table from a torrent-get response: adds the header, sorts, counts every
	 * torrent for every filter, and adds rows only for the torrents the current mode shows. It is
	 * also called with lastResponse after sort changes, so it works from the given response alone.
	 */
	public final void updateTorrentTable(Response resp)
	{
		List<Torrent> l = resp.arguments.torrents;
		boolean lSel = ActivityHelper.defaultPrefs.getBoolean("selectionOnLeft", false);
		resetFilterCounts();
		trackerCounts.clear();
		// The activity is passed as the listener for header cell taps and for the header checkbox.
		this.appState.addHeaderRow(torrentTable, columnHeaders, columnVisible, this, this, lSel).setOnCreateContextMenuListener(this);
		rowColorState = ActivityHelper.getTextColor();
		// The sort icon goes on the header cell of the sort field: colNo starts at 1 when
		// checkboxes are on the left and counts visible columns only. With checkboxes on the left,
		// visible columns 0, 1 and 3, and sorting by column 3's field, the icon lands on cell 3.
		if (sortSettings.sortFieldID >= 0)
		{
			int colNo = lSel?1:0;
			for (int i = 0; i < columnFieldIds.length; i++)
			{
				if (columnVisible[i])
				{
					if (columnFieldIds[i] == sortSettings.sortFieldID)
					{
						ActivityHelper.setSortIcon(torrentTable, colNo, sortSettings.sortOrder);
						break;
					}
					colNo++;
				}
			}
			// Sorts the response's own list, so lastResponse stays in sorted order too.
			Collections.sort(l, sortSettings);
		}
		// anyway we must create views for all records for counters calculation
		CheckBox cb = null;
		for (Torrent tOrig : l)
		{
			// calculate numbers for the filter
			filterCounts[FILTER_MODE_ALL]++;
			if ((tOrig.rateDownload > 0) || (tOrig.rateUpload > 0))
				filterCounts[FILTER_MODE_ACTIVE]++;
			else
				filterCounts[FILTER_MODE_INACTIVE]++;
			if (tOrig.percentDone >= 1.0)
				filterCounts[FILTER_MODE_COMPLETE]++;
			else
				filterCounts[FILTER_MODE_INCOMPLETE]++;
			if (tOrig.isDownloading()) filterCounts[FILTER_MODE_DOWNLOADING]++;
			if (tOrig.isStoped()) filterCounts[FILTER_MODE_STOPED]++;
			if (tOrig.isChecking()) filterCounts[FILTER_MODE_CHECKING]++;
			if (tOrig.error != 0) filterCounts[FILTER_MODE_ERROR]++;
			// An empty pattern matches every name, so the name count then equals the total.
			if (tOrig.name.contains(filterPattern)) filterCounts[FILTER_MODE_NAME]++;
			if (tOrig.id == filterTorrentId) filterCounts[FILTER_BY_ID]++;
			// Also adds this torrent to trackerCounts; the value returned is the first full
			// announce string, which is matched by substring against the chosen tracker key.
			String tracker = this.countTrackerAndGetAnnounce(tOrig);
			if (tracker.contains(trackerFilterName)) filterCounts[FILTER_BY_TRACKER]++;
			boolean show;
			switch (filterMode)
			{
			case FILTER_MODE_ACTIVE:
				show = (tOrig.rateDownload != 0) || (tOrig.rateUpload != 0);
				break;
			case FILTER_MODE_INACTIVE:
				show = (tOrig.rateDownload <= 0) && (tOrig.rateUpload <= 0);
				break;
			case FILTER_MODE_INCOMPLETE:
				show = !(tOrig.percentDone >= 1.0);
				break;
			case FILTER_MODE_COMPLETE:
				show = !(tOrig.percentDone < 1.0);
				break;
			case FILTER_MODE_DOWNLOADING:
				show = tOrig.isDownloading();
				break;
			case FILTER_MODE_STOPED:
				show = tOrig.isStoped();
				break;
			case FILTER_MODE_CHECKING:
				show = tOrig.isChecking();
				break;
			case FILTER_MODE_ERROR:
				show = tOrig.error != 0;
				break;
			case FILTER_MODE_NAME:
				show = tOrig.name.contains(filterPattern);
				break;
			case FILTER_BY_ID:
				show = tOrig.id == filterTorrentId;
				break;
			case FILTER_BY_TRACKER:
				show = tracker.contains(trackerFilterName);
				break;
			case FILTER_MODE_ALL: // default - no filter
			default:
				show = true;
			}
			if (show)
			{
				TableRow tr = this.appState.createRow((int) tOrig.id, rowColorState);
				// XOR with the same mask alternates two colors, so every second shown row gets the
				// starting color back.
				rowColorState ^= 0x202020;
				tr.setOnClickListener(this);
				tr.setOnCreateContextMenuListener(this);
				// With selectionOnLeft the checkbox cell is added before the data cells, otherwise
				// after them at the end of the row.
				if(lSel) cb = this.appState.addCheckBox();
				for (int i = 0; i < columnVisible.length; i++)
				{
					if (columnVisible[i])
					{
						switch (columnFieldIds[i])
						{
						case 55: // status icon
							this.appState.addStatusIcon(tOrig);
							break;
						case 2: // bandwidth priority
							this.appState.addPriority(true, (int) tOrig.bandwidthPriority);
							break;
						case 38: // progress
							if (tOrig.isChecking())
								this.appState.addProgressBar(tOrig.recheckProgress);
							else
								this.appState.addProgressBar(tOrig.percentDone);
							break;
						case 44: // download rate
							if (tOrig.rateDownload > 0)
								this.appState.addTextView(tOrig.toString(columnFieldIds[i]));
							else
								this.appState.addTextView(" ");
							break;
						case 45: // upload rate
							if (tOrig.rateUpload > 0)
								this.appState.addTextView(tOrig.toString(columnFieldIds[i]));
							else
								this.appState.addTextView(" ");
							break;
						case 31: // name
							String name = tOrig.name;
							// Example with a limit of 10 and the name abcdefghijklmno: cutting
							// from the head keeps fghijklmno, otherwise abcdefghij is kept.
							if ((nameLengthLimit > 0) && (name.length() > nameLengthLimit))
							{
								if (cutNameFromHead)
									name = name.substring(name.length() - nameLengthLimit);
								else
									name = name.substring(0, nameLengthLimit);
							}
							this.appState.addTextView(name);
							break;
						default:
							this.appState.addTextView(tOrig.toString(columnFieldIds[i]));
						}
					}
				}
				if (!lSel) cb = this.appState.addCheckBox();
				// The tag holds the torrent id as a Long, so the shared listener can update
				// checkedTorrentIds without knowing the row.
				cb.setTag(tOrig.id);
				cb.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener() 
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							if (isChecked)
							{
								checkedTorrentIds.add((Long)buttonView.getTag());
							}
							else
							{
								checkedTorrentIds.remove((Long)buttonView.getTag());
							}
						}
					}
				);

				// Restores the check after a rebuild; setChecked fires the listener, which only
				// adds the same id again.
				if (checkedTorrentIds.contains(tOrig.id)) cb.setChecked(true);
				torrentTable.addView(tr);
			}
		}
	}

	/**
	 * altSpeedOn decides whether the snail button sends enable (tag 6) or disable (tag 7).
	 */
	private void setAltSpeedIcon(boolean isOn)
	{
		View v = findViewById(R.id.bAltSpeed);
		if (isOn)
		{
			v.setBackgroundResource(R.drawable.ico_snail_on);
		}
		else
		{
			v.setBackgroundResource(R.drawable.ico_snail_light);
		}
		altSpeedOn = isOn;
	}

	/**
	 * Warns when the daemon's RPC version is outside 14 to 15, unless the user earlier turned the
	 * warning off for this URL and version; the key is the uri text followed by the version, so
	 * version 16 gives the URL plus 16. Only one key is kept, and the result is true in every
	 * case.
	 */
	public final boolean checkRPCVersion(long rpcVersion)
	{
		final String hostRpc = ActivityHelper.settings.uri.toString() + Long.toString(rpcVersion);
		if ((!((rpcVersion >= 14) && (rpcVersion <= 15))) && (!hostRpcUrl.contentEquals(hostRpc)))
		{
			String msg = resources.getString(R.string.rpc_version) + " ("
					+ Long.toString(rpcVersion) + ") ";
			if (rpcVersion < 14)
				msg += resources.getString(R.string.rpc_is_older);
			else if (rpcVersion > 15) msg += resources.getString(R.string.rpc_is_recent);
			AlertDialog.Builder ab = ActivityHelper.createDialogBuilder(this);
			final CheckBox dontAlert = new CheckBox(this);
			dontAlert.setText(resources.getString(R.string.rpc_dont_alert) + " "
					+ Long.toString(rpcVersion) + " "
					+ resources.getString(R.string.rpc_this_host));
			ab.setView(dontAlert);
			ab.setMessage(msg);
			ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (dontAlert.isChecked()) hostRpcUrl = hostRpc;
				}
			});
			ab.show();
		}
		return true;
	}

	/**
	 * A full update starts with session-get (tag 0), whose handler then runs torrent-get;
	 * otherwise torrent-get (tag 2) runs alone.
	 */
	private void requestRefresh(boolean fullUpdate)
	{
		if (fullUpdate)
			runRequest(0);
		else
			runRequest(2);
	}

	private void openTorrentDetails(int torrentId)
	{
		Intent intent = new Intent(this, TorrentDetailsActivity.class);
		intent.putExtra("torrentID", torrentId);
		startActivity(intent);
	}

	/**
	 * Sends command commandId as tag 3. A non-negative torrentId acts on the checked rows, or on
	 * that torrent when none are checked; collectCheckedIds is called once with null to count and
	 * again to fill the sized array. A negative torrentId sends no ids, which start all and stop
	 * all use.
	 */
	private void runTorrentAction(int commandId, int torrentId, int argument)
	{
		Integer[] ids = null;
		setRefreshing(true);
		if (torrentId >= 0)
		{
			int cnt = ActivityHelper.collectCheckedIds(torrentTable, null);
			if (cnt == 0)
			{
				ids = new Integer[] {LicenseGuard.getSignatureHash(this)[1]+torrentId+17};
			}
			else
			{
				ids = new Integer[cnt];
				ActivityHelper.collectCheckedIds(torrentTable, ids);
			}
		}
		Integer[] params = { 3, commandId, argument };
		new RpcTask().execute(params, ids);
	}

	/**
	 * Status bar text is shown at 12 dip; a null text clears it on a host switch.
	 */
	private void setStatusBarText(int viewId, String text)
	{
		TextView statusBarTextView = (TextView) findViewById(viewId);
		statusBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		statusBarTextView.setText(text);
	}

	/**
	 * The trimmed input becomes the name pattern and a torrent-get refresh redraws the table;
	 * Cancel keeps the old pattern while the caller has already switched filterMode to name mode.
	 */
	public final void showFilterPatternDialog(String message)
	{
		AlertDialog.Builder ab = ActivityHelper.createDialogBuilder(this);
		final EditText patternInput = new EditText(this);
		patternInput.setText(filterPattern);
		ab.setMessage(message);
		ab.setView(patternInput);
		ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				filterPattern = patternInput.getText().toString().trim();
				requestRefresh(false);
			}
		});
		ab.show();
	}

	/**
	 * Starts adding a torrent from a path or link. With disableAddTorentDialog on and a non-empty
	 * address, the dialogs are skipped: the data is read, the daemon's default location is used,
	 * the torrent starts at once and no file selection follows. Otherwise a dialog lets the user
	 * edit or browse to the address before the file is read and askDownloadLocation opens.
	 */
	private void startAddTorrent(final String address, final int source)
	{
		this.addSource = source;
		if(ActivityHelper.defaultPrefs.getBoolean("disableAddTorentDialog", false) && (address.length()>0))
		{
			pendingTorrentData = address.trim();
			if (readAndEncodeTorrentFile())
			{
				skipDownloadDir = true;
				addFromFile = false;
				startNow = true;
				runRequest(4);
			}
			return;
		}
		AlertDialog.Builder ab = ActivityHelper.createDialogBuilder(this);
		final EditText pathInput = new EditText(this);
		pathInput.setHorizontallyScrolling(true);
		final OpenListener listener = new OpenListener()
		{
			@Override
			public void onOpen(String directory, String file)
			{
				pathInput.setText(directory + file);
			}
		};
		LinearLayout lLayout = new LinearLayout(this);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		lLayout.addView(pathInput);
		LinearLayout l2Layout = new LinearLayout(this);
		LinearLayout lLayout2 = new LinearLayout(this);
		lLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		lLayout2.setGravity(Gravity.RIGHT);
		Button b = new Button(this);
		b.setText(resources.getString(R.string.browse));
		final TransGUIActivity activity = this;
		final boolean localFs = (source == 1) & (!ActivityHelper.defaultPrefs.getBoolean("assume_local_fs_as_remote", false));
		b.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FileDialog fileDialog = new FileDialog(activity, localFs, false, null);
					fileDialog.setListener(listener);
					fileDialog.show();
				}
			});
		lLayout2.addView(b);
		l2Layout.addView(lLayout2);
		// The prompt differs for source 1 and for local files or shared content.
		if (source == 1)
		{
			ab.setMessage(resources.getString(R.string.add_torrent_remote));
		}
		else
		{
			ab.setMessage(resources.getString(R.string.add_torrent_local));
		}
		pathInput.setText(address);
		lLayout.addView(l2Layout);
		ab.setView(lLayout);
		ab.setPositiveButton(resources.getString(R.string.cont), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				pendingTorrentData = pathInput.getText().toString().trim();
				// an edited content path is read as a local file
				if ((addSource == 2) && (!address.contentEquals(pendingTorrentData)))
				{
					addSource = 0;
				}
				// read the torrent file, errors are shown while reading
				if (readAndEncodeTorrentFile())
				{
					askDownloadLocation();
				}
			}
		});
		ab.setNegativeButton(android.R.string.cancel, null);
		ab.show();
	}

	/**
	 * Last step before torrent-add: the user picks the default or a custom location, whether to
	 * choose files and whether to start. Continue stores these in skipDownloadDir, addFromFile and
	 * startNow, which doInBackground reads for tag 4 and onPostExecute reads afterwards.
	 */
	private void askDownloadLocation()
	{
		AlertDialog.Builder ab = ActivityHelper.createDialogBuilder(this);
		ab.setMessage(resources.getString(R.string.set_data_location));
		LinearLayout lLayout = new LinearLayout(this);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		final String hostInfo[] = hostStore.getHostFields(activeHostIndex);
		final CheckBox cb = new CheckBox(this);
		cb.setText(resources.getString(R.string.use_default_location));
		final CheckBox cbSelectFiles = new CheckBox(this);
		cbSelectFiles.setText(resources.getString(R.string.select_files));
		// Host fields 20 and 21 hold the defaults for the two checkboxes; the text "true" leaves
		// the box unchecked.
		cbSelectFiles.setChecked(!Boolean.parseBoolean(hostInfo[20]));
		final CheckBox cbStartTorrent = new CheckBox(this);
		cbStartTorrent.setText(resources.getString(R.string.start_torrent));
		cbStartTorrent.setChecked(!Boolean.parseBoolean(hostInfo[21]));
		final AutoCompleteTextView pathInput2 = new AutoCompleteTextView(this);
		LinearLayout l2Layout = new LinearLayout(this);
		l2Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		l2Layout.setGravity(Gravity.RIGHT);
		Button b = new Button(this);
		b.setText(resources.getString(R.string.browse));
		final OpenListener listener2 = new OpenListener()
		{
			@Override
			public void onOpen(String directory, String file)
			{
				cb.setChecked(false);
				pathInput2.setText(directory);
			}
		};
		final boolean localFs = !ActivityHelper.defaultPrefs.getBoolean("assume_local_fs_as_remote", false);
		b.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						FileDialog fileDialog = new FileDialog(TransGUIActivity.this, localFs, true, null);
						fileDialog.setListener(listener2);
						fileDialog.show();
					}
				});
		l2Layout.addView(b);
		LinearLayout l12Layout = new LinearLayout(this);
		l12Layout.addView(cb);
		l12Layout.addView(l2Layout);
		String items[] = knownDownloadDirs.toArray(new String[knownDownloadDirs.size()]);
		pathInput2.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items));
		// The path field starts disabled and is enabled only when the default location box is
		// unchecked.
		pathInput2.setEnabled(false);
		pathInput2.setThreshold(1);
		pathInput2.setHorizontallyScrolling(true);
		// The default location box can be used only after session-get has reported a download dir.
		if (Torrent.download_dir !=null)
		{
			cb.setEnabled(true);
			cb.setChecked(true);
			pathInput2.setText(Torrent.download_dir);
			cb.setOnCheckedChangeListener(
					new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							pathInput2.setEnabled(!isChecked);
							if (isChecked) pathInput2.setText(Torrent.download_dir);
						}
					});
		}
		else
		{
			cb.setEnabled(false);
			cb.setChecked(false);
		}	
		// With no daemon default, or with use_last_location_as_default on, the host's stored path
		// replaces the default: field 19 when browsing locally, 18 otherwise.
		if ((Torrent.download_dir == null) || ActivityHelper.defaultPrefs.getBoolean("use_last_location_as_default", false))
		{
			final String addr = hostInfo[localFs ? 19 : 18];
			if (addr.length() > 0)
			{
				cb.setChecked(false);
				pathInput2.setText(addr);
			}
		}
		lLayout.addView(pathInput2);
		lLayout.addView(l12Layout);
		lLayout.addView(cbSelectFiles);
		lLayout.addView(cbStartTorrent);
		ab.setView(lLayout);
		ab.setPositiveButton(resources.getString(R.string.cont), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				startNow = cbStartTorrent.isChecked();
				addFromFile = cbSelectFiles.isChecked();
				// Stored inverted in host fields 20 and 21, so the dialog opens next time as left.
				// Read afresh: the file browser may have saved its last path meanwhile.
				String fields[] = hostStore.getHostFields(activeHostIndex);
				fields[20] = Boolean.toString(!addFromFile);
				fields[21] = Boolean.toString(!startNow);
				hostStore.saveHost(activeHostIndex, fields);
				// An empty path counts as the default location, so no download_dir is sent.
				skipDownloadDir = cb.isChecked() || (pathInput2.length() == 0);
				if (!skipDownloadDir)
				{
					downloadDir = pathInput2.getText().toString().trim();
					knownDownloadDirs.add(downloadDir);
				}
				runRequest(4);
			}
		});
		ab.setNegativeButton(android.R.string.cancel, null);
		ab.show();
	}

	/**
	 * Swaps the refresh button for the progress bar while a request is running.
	 */
	private void setRefreshing(boolean isRefreshing)
	{
		final ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar1);
		final ImageButton refreshButton = (ImageButton) findViewById(R.id.bRefresh);
		if (isRefreshing)
		{
			refreshButton.setVisibility(View.GONE);
			bar.setVisibility(View.VISIBLE);
		}
		else
		{
			bar.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the toolbar buttons, row taps and header taps. Header cells are LinearLayouts whose
	 * id is the column index, so column i sorts by columnFieldIds[i]; tapping the current sort
	 * column flips the order, a new column starts with sortOrder false (ascending), and the table
	 * is redrawn from lastResponse.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bRefresh:
			requestRefresh(true);
			break;
		case R.id.bFilter:
			showDialog(1);
			break;
		case R.id.bHost:
			showDialog(5);
			break;
		case R.id.bAltSpeed:
			// Sends the opposite of the current alt speed state: tag 7 turns it off, tag 6 turns
			// it on.
			if (altSpeedOn)
				runRequest(7);
			else
				runRequest(6);
			break;
		default:
			// createRow gives each row the torrent id as its view id, which is passed straight to
			// the details screen.
			if (v instanceof TableRow)
				openTorrentDetails(v.getId());
			else if (v instanceof LinearLayout)
			{
				int columnIndex = v.getId();
				int fId = columnFieldIds[columnIndex];
				if (sortSettings.sortFieldID == fId)
				{
					sortSettings.sortOrder = !sortSettings.sortOrder;
				}
				else
				{
					sortSettings.sortFieldID = fId;
					sortSettings.sortOrder = false;
				}
				if (lastResponse != null) updateTorrentTable(lastResponse);
			}
		}
	}

	/**
	 * The view id goes into every item's group id so that onContextItemSelected can read the
	 * torrent back; a view with a negative id gets only the column setup item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		int id = v.getId();
		if (id >= 0)
		{
			// put selected torrent id in context menu
			SubMenu sStart = menu.addSubMenu(resources.getString(R.string.start));
			sStart.add(id, menuStart, 0, resources.getString(R.string.start_queue));
			if (Torrent.isQueueSupported())
				sStart.add(id, menuStartNow, 0, resources.getString(R.string.start_now));
			menu.add(id, menuStop, 0, resources.getString(R.string.stop));
			SubMenu sDelete = menu.addSubMenu(resources.getString(R.string.remove));
			sDelete.add(id, 20, 0, resources.getString(R.string.remove_torrent));
			sDelete.add(id, 21, 0, resources.getString(R.string.remove_torrent_data));
			SubMenu sPriority = menu.addSubMenu(resources.getString(R.string.priority));
			sPriority.add(id, 32, 0, resources.getString(R.string.priority_high));
			sPriority.add(id, 31, 0, resources.getString(R.string.priority_normal));
			sPriority.add(id, 30, 0, resources.getString(R.string.priority_low));
			if (Torrent.isQueueSupported())
			{
				SubMenu sQueue = menu.addSubMenu(resources.getString(R.string.queue));
				sQueue.add(id, 40, 0, resources.getString(R.string.queue_move_top));
				sQueue.add(id, 41, 0, resources.getString(R.string.queue_move_up));
				sQueue.add(id, 42, 0, resources.getString(R.string.queue_move_down));
				sQueue.add(id, 43, 0, resources.getString(R.string.queue_move_buttom));
			}
			menu.add(id, menuReannounce, 0, resources.getString(R.string.reanonce));
			menu.add(id, menuVerify, 0, resources.getString(R.string.verify));
			menu.add(id, menuSetLocation, 0, resources.getString(R.string.set_data_location));
			// Rename is offered only when the daemon reports RPC version 15 or higher.
			if (Torrent.rpc_version >= 15) menu.add(id, 35, 0, R.string.rename);
			// Filter and details work on one torrent, so they are offered only when no rows are
			// checked.
			int cnt = ActivityHelper.collectCheckedIds(torrentTable, null);
			if (cnt == 0)
			{
				menu.add(id, menuFilterThis, 0, resources.getString(R.string.filter_this_torrent));
				menu.add(id, menuDetails, 0, resources.getString(R.string.torrent_details));
			}
		}
		menu.add(id, menuSetupColumns, 0, resources.getString(R.string.setup_columns));
		contextMenuOpen = true;
	}

	/**
	 * Torrent actions apply to the checked rows when any are checked, else to the pressed torrent.
	 * Mapping examples: menuStop minus menuStart gives command 2, priority items 30, 31 and 32
	 * give arguments -1, 0 and 1, and queue items 40 to 43 give commands 8 to 11.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		selectedTorrentId = item.getGroupId();
		switch (item.getItemId())
		{
		case menuDetails:
			openTorrentDetails(selectedTorrentId);
			break;
		case menuSetupColumns:
			showDialog(0);
			break;
		case menuFilterThis:
			// Switches to id filter mode; the next torrent-get then asks for this torrent only.
			filterTorrentId = selectedTorrentId;
			filterMode = FILTER_BY_ID;
			requestRefresh(false);
			break;
		case menuStart:
		case menuStartNow:
		case menuStop:
		case menuReannounce:
			runTorrentAction(item.getItemId() - menuStart, selectedTorrentId, 0);
			break;
		case menuVerify:
			// Verify goes through confirmation dialog 2, which sends command 3.
			showDialog(2);
			break;
		case menuSetLocation:
			{
				// The id is captured now because the static selectedTorrentId can change before OK
				// is pressed.
				final int torId = selectedTorrentId;
				AlertDialog.Builder ab = ActivityHelper.createDialogBuilder(this);
				ab.setTitle(resources.getString(R.string.set_data_location));
				LinearLayout lLayout = new LinearLayout(this);
				lLayout.setOrientation(LinearLayout.VERTICAL);
				final TextView tv = new TextView(this);
				tv.setText(resources.getString(R.string.new_location));
				lLayout.addView(tv);
				final EditText newLocation = new EditText(this);
				// The field is prefilled with the torrent's current directory from the last list,
				// when it is known.
				Torrent tor = ActivityHelper.findTorrent(lastResponse, torId);
				if ((tor != null) && (tor.downloadDir != null)) newLocation.setText(tor.downloadDir);
				lLayout.addView(newLocation);
				LinearLayout lLayout2 = new LinearLayout(this);
				lLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
				lLayout2.setGravity(Gravity.RIGHT);
				Button b = new Button(this);
				b.setText(resources.getString(R.string.browse));
				final OpenListener listener = new OpenListener()
				{
					@Override
					public void onOpen(String directory, String file)
					{
						newLocation.setText(directory);
					}
				};
				final boolean localFs = !ActivityHelper.defaultPrefs.getBoolean("assume_local_fs_as_remote", false);
				b.setOnClickListener(
						new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								FileDialog fileDialog = new FileDialog(TransGUIActivity.this, localFs, true, newLocation.getText().toString().trim());
								fileDialog.setListener(listener);
								fileDialog.show();
							}
						});
				lLayout2.addView(b);
				lLayout.addView(lLayout2);
				final CheckBox checkBox = new CheckBox(this);
				checkBox.setText(resources.getString(R.string.move_torrent_data));
				// Moving the data is the default, giving an argument of 1.
				checkBox.setChecked(true);
				lLayout.addView(checkBox);
				ab.setView(lLayout);
				ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Overwrites the shared downloadDir, which doInBackground reads for
						// command 5; an empty entry sends nothing.
						downloadDir = newLocation.getText().toString().trim();
						if (downloadDir.length() > 0)
						{
							runTorrentAction(5, torId, checkBox.isChecked() ? 1 : 0);
						}
					}
				});
				ab.setNegativeButton(android.R.string.cancel, null);
				ab.show();
			}
			break;
		case 20:
			showDialog(3);
			break;
		case 21:
			showDialog(4);
			break;
		case 30:
		case 31:
		case 32:
			runTorrentAction(7, selectedTorrentId, (item.getItemId() - 31));
			break;
		case 35:
			Torrent tr = ActivityHelper.findTorrent(lastResponse, selectedTorrentId);
			// The current name is both the rename path and the source of the suggested name: the
			// text after the last slash is suggested, so dir/a.iso gives a.iso, while a name whose
			// only slash is at position 0 is shown whole.
			renameSourcePath = tr.name;
			AlertDialog.Builder ab = ActivityHelper.createDialogBuilder(this);
			ab.setMessage(R.string.rename);
			LinearLayout lLayout = new LinearLayout(this);
			lLayout.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(this);
			tv.setText(R.string.new_name);
			lLayout.addView(tv);
			final AutoCompleteTextView newName = new AutoCompleteTextView(this);
			String[] renameHistoryRecords = knownRenameNames.toArray(new String[knownRenameNames.size()]);
			newName.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, renameHistoryRecords));
			newName.setHorizontallyScrolling(true);
			String sName = renameSourcePath;
			int ppos = renameSourcePath.lastIndexOf('/');
			if (ppos > 0) sName = renameSourcePath.substring(ppos+1);
			newName.setText(sName);
			lLayout.addView(newName);
			ab.setView(lLayout);
			ab.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Sent as tag 15 with the torrent id in params[0][1]; a torrent refresh
					// follows the result.
					newTorrentName = newName.getText().toString();
					knownRenameNames.add(newTorrentName);
					setRefreshing(true);
					new RpcTask().execute(new Integer[] { 15, selectedTorrentId });
				}
			});
			ab.setNegativeButton(android.R.string.cancel, null);
			ab.show();
			break;
		case 40:
		case 41:
		case 42:
		case 43:
			// Queue moves use commands 8 to 11 for top, up, down and bottom.
			runTorrentAction(8 + (item.getItemId() - 40), selectedTorrentId, 0);
			break;
		default:
			break;
		}
		contextMenuOpen = false;
		return true;
	}

	/** A menu dismissed without a choice lets auto refresh run again too. */
	@Override
	public void onContextMenuClosed(Menu menu)
	{
		super.onContextMenuClosed(menu);
		contextMenuOpen = false;
	}

	/**
	 * The item ids here are the cases handled by onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		SubMenu addMenu = menu.addSubMenu(resources.getString(R.string.add_torrent));
		addMenu.setIcon(android.R.drawable.ic_menu_add);
		addMenu.add(0, 9, 0, resources.getString(R.string.add_local));
		addMenu.add(0, 4, 0, resources.getString(R.string.add_remote));
		MenuItem stats = menu.add(0, 10, 0, resources.getString(R.string.session_stat));
		stats.setIcon(resources.getDrawable(R.drawable.ic_menu_statistics));
		SubMenu s = menu.addSubMenu(resources.getString(R.string.settings));
		s.setIcon(android.R.drawable.ic_menu_preferences);
		s.add(0, 13, 0, resources.getString(R.string.sort_options));
		s.add(0, 5, 0, resources.getString(R.string.setup_columns));
		s.add(0, 6, 0, resources.getString(R.string.transmission_gui_settings));
		s.add(0, 12, 0, resources.getString(R.string.connection_settings));
		s.add(0, 7, 0, resources.getString(R.string.transmission_options));
		s.add(0, 11, 0, resources.getString(R.string.test_incoming_port));
		stats.setIcon(android.R.drawable.ic_menu_info_details);
		SubMenu sMarks = menu.addSubMenu(resources.getString(R.string.select));
		sMarks.setIcon(resources.getDrawable(R.drawable.ic_menu_mark));
		sMarks.add(0, 2, 0, resources.getString(R.string.select_all));
		sMarks.add(0, 3, 0, resources.getString(R.string.select_none));
		sMarks.add(0, 14, 0, resources.getString(R.string.start_all));
		sMarks.add(0, 15, 0, resources.getString(R.string.stop_all));
		menu.add(0, 1, 0, resources.getString(R.string.refresh));
		menu.add(0, 8, 0, resources.getString(R.string.about)).setIcon(resources.getDrawable(R.drawable.ic_menu_refresh));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 1: // refresh
			requestRefresh(true);
			break;
		case 2:
			ActivityHelper.setAllChecked(torrentTable, true);
			break;
		case 3:
			ActivityHelper.setAllChecked(torrentTable, false);
			break;
		case 4:
		case 9: // Add torrent
			// Item 4 (add remote) uses source 1 and item 9 (add local) source 0, both with an
			// empty address so that the dialog always shows.
			startAddTorrent("", item.getItemId() != 9 ? 1 : 0);
			break;
		case 5:
			showDialog(0);
			break;
		case 6:
			Intent intent = new Intent(this, TransGUISettingsActivity.class);
			startActivity(intent);
			break;
		case 7:
			intent = new Intent(this, TransmissionOptionsActivity.class);
			startActivity(intent);
			break;
		case 8: // show About dialog
			String about = "Transmission GUI Pro. Version " + ActivityHelper.packageInfo.versionName + "<BR><BR>";
			about += "Please read our <a href=\"http://policy.example/policy.htm\">Privacy policy</a><BR><BR>"; 
			about += "Check Android market for application <a href=\"https://play.google.com/store/apps/details?id="+getPackageName()+"\">updates</a><BR><BR>";
			new LicenseServer(this);
			about += "Please report your problems and suggestions to <a href=\"mailto:support@mail.example?subject=" + this.getPackageName() + " v" + ActivityHelper.packageInfo.versionName + ", uuid="+LicenseServer.getDeviceId2()+"\">support@mail.example</a><BR>";
			appState.showDialog(resources.getString(R.string.about), about, false);
			break;
		case 10:
			runRequest(8);
			break;
		case 11:
			runRequest(9);
			break;
		case 12:
			intent = new Intent(this, HostListActivity.class);
			startActivity(intent);
			break;
		case 13:
			showDialog(7);
			break;
		case 14: // start all
			// -1 means no ids are sent; commands 0 and 2 are the same start and stop used by the
			// context menu.
			runTorrentAction(0, -1, 0);
			break;
		case 15: // stop all
			runTorrentAction(2, -1, 0);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Turns pendingTorrentData into what tag 4 sends: for source 0 the file at that path, for
	 * source 2 the stream of intentUri, both Base64 encoded without line breaks; source 1 stays as
	 * text. An empty file or a read error shows a toast and returns false, which stops the add
	 * flow.
	 */
	private boolean readAndEncodeTorrentFile()
	{
		if (addSource == 0)
		{
			File file = new File(pendingTorrentData);
			// The buffer is sized from the file length and filled by a single read call.
			byte[] buffer = new byte[(int) file.length()];
			FileInputStream fs;
			try
			{
				fs = new FileInputStream(file);
				fs.read(buffer);
				fs.close();
				if (buffer.length == 0)
				{
					appState.showErrorToast(resources.getString(R.string.empty_file));
				}
				else
				{
					pendingTorrentData = Base64.encodeToString(buffer,
							Base64.NO_WRAP);
					return true;
				}
			}
			catch (FileNotFoundException e1)
			{
				appState.showErrorToast(ActivityHelper.describeException(e1));
			}
			catch (IOException e2)
			{
				appState.showErrorToast(ActivityHelper.describeException(e2));
			}
		}
		else if (addSource == 2)
		{
			byte[] buffer;
			InputStream iStream;
			try
			{
				iStream = getContentResolver().openInputStream(intentUri);
				// The stream is read to its end, as available() may report less than its length.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				for (int n; (n = iStream.read(chunk)) > 0; ) bytes.write(chunk, 0, n);
				iStream.close();
				buffer = bytes.toByteArray();
				if (buffer.length == 0)
				{
					appState.showErrorToast(resources.getString(R.string.empty_file));
				}
				else
				{
					pendingTorrentData = Base64.encodeToString(buffer, Base64.NO_WRAP);
					return true;
				}
			}
			catch (FileNotFoundException e1)
			{
				appState.showErrorToast(ActivityHelper.describeException(e1));
			}
			catch (IOException e2)
			{
				appState.showErrorToast(ActivityHelper.describeException(e2));
			}
		}
		else if (addSource == 1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Shows the checked count and size against the totals. Checked ids are list positions, since
	 * ArrayAdapter uses the position as item id, so they index fileSizes; sizes 100, 200 and 300
	 * with positions 0 and 2 checked give 400 of 600.
	 */
	private void updateFileSelectionSummary(ListView l, TextView tv, TextView tv2)
	{
		long size = 0, total = 0;
		long[] checkedIds = l.getCheckItemIds();
		for (int i = 0; i < l.getCheckItemIds().length; i++)
		{
			size += fileSizes[(int) checkedIds[i]];
		}
		for (int i = 0; i < fileSizes.length; i++)
		{
			total += fileSizes[i];
		}
		tv.setText(resources.getString(R.string.selected_files) + checkedIds.length + "/"
				+ fileSizes.length);
		tv2.setText(resources.getString(R.string.selected_size)
				+ Response.FileSize2Str(size) + "/" + Response.FileSize2Str(total));
	}

	/**
	 * Shows the files of the torrent, all checked at first. OK stores the checked positions in
	 * wantedFileIndexes and sends tag 12; Cancel or back only refreshes the list. dismiss on OK
	 * does not fire the cancel listener, so no extra refresh runs there.
	 */
	private void showSelectFilesDialog()
	{
		final Dialog dialog = new Dialog(this, ActivityHelper.themeLight ? R.style.Theme_Light : R.style.Theme_Dark);
		dialog.setContentView(R.layout.select_files_dialog);
		dialog.setTitle(R.string.select_files);
		final TextView tvFiles = (TextView) dialog.findViewById(R.id.tvFiles);
		final TextView tvSize = (TextView) dialog.findViewById(R.id.tvSize);
		final ListView fileList = (ListView) dialog.findViewById(R.id.fileList);
		fileList.setAdapter(new ArrayAdapter<String>(this, R.layout.select_files_item, android.R.id.text1, fileNames));
		fileList.setItemsCanFocus(false);
		fileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				updateFileSelectionSummary(fileList, tvFiles, tvSize);
			}
		});
		fileList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; i < fileList.getCount(); i++)
		{
			fileList.setItemChecked(i, true);
		}
		updateFileSelectionSummary(fileList, tvFiles, tvSize);
		dialog.findViewById(R.id.bSelectAll).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (int i = 0; i < fileList.getCount(); i++)
				{
					fileList.setItemChecked(i, true);
				}
				updateFileSelectionSummary(fileList, tvFiles, tvSize);
			}
		});
		dialog.findViewById(R.id.bSelectNone).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (int i = 0; i < fileList.getCount(); i++)
				{
					fileList.setItemChecked(i, false);
				}
				updateFileSelectionSummary(fileList, tvFiles, tvSize);
			}
		});
		dialog.findViewById(R.id.bSetFLOk).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				wantedFileIndexes = fileList.getCheckItemIds();
				dialog.dismiss();
				runRequest(12);
			}
		});
		dialog.findViewById(R.id.bSetFLCancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface d)
			{
				requestRefresh(false);
			}
		});
		dialog.show();
		// The size is set after show so that the dialog fills the screen width.
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Returns -1 when the field is not one of the columns, including sortFieldID -1; dialog 8 then
	 * preselects nothing and dialog 7 shows no field name.
	 */
	private static int indexOfColumnField(int fieldId)
	{
		for (int i=0; i<columnFieldIds.length; i++)
		{
			if (columnFieldIds[i]==fieldId) return i;
		}
		return -1;
	}

	/**
	 * Builds the managed dialogs opened by showDialog. Most handlers call removeDialog(id) so that
	 * the next showDialog rebuilds the dialog with current counts, names and selections instead of
	 * reusing a cached one. Every case except 0 reaches the shared cancel listener at the end.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		AlertDialog.Builder builder = ActivityHelper.createDialogBuilder(this);
		switch (id)
		{
		case 0:
			builder.setTitle(resources.getString(R.string.setup_columns));
			// Checks write straight into the static columnVisible; the dialog has no buttons and
			// closes by cancel, which fetches the new columns.
			builder.setMultiChoiceItems(columnMenuTitles, columnVisible,
					new DialogInterface.OnMultiChoiceClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked)
						{
							columnVisible[which] = isChecked;
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					removeDialog(id);
					requestRefresh(false);
				}
			});
			return builder.create();
		case 1:
			builder.setTitle(resources.getString(R.string.filter_select));
			builder.setSingleChoiceItems(this.filterLabelsWithCounts, this.filterMode,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Name and tracker modes need a value first, so each opens its own
							// dialog, and that dialog refreshes.
							removeDialog(id);
							filterMode = which;
							if (filterMode == FILTER_MODE_NAME)
							{
								showFilterPatternDialog(resources.getString(R.string.filter_pattern));
							}
							else if (filterMode == FILTER_BY_TRACKER)
							{
								showDialog(6);
							}
							else
							{
								requestRefresh(false);
							}
						}
					});
			break;
		case 2:
			builder.setTitle(resources.getString(R.string.confirmation));
			// With checked rows the message names no torrent; otherwise the pressed torrent is
			// looked up in lastResponse.
			int cnt = ActivityHelper.collectCheckedIds(torrentTable, null);
			String msg = resources.getString(R.string.torrents_verification_may);
			if (cnt > 0)
			{
				msg += resources.getString(R.string.selected_torrents);
			}
			else
			{
				Torrent torrent = ActivityHelper.findTorrent(lastResponse, selectedTorrentId);
				msg += torrent.name;
			}
			builder.setMessage(msg + "?");
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(id);
					runTorrentAction(3, selectedTorrentId, 0);
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(id);
				}
			});
			break;
		case 3:
		case 4:
			builder.setTitle(resources.getString(R.string.confirmation));
			cnt = ActivityHelper.collectCheckedIds(torrentTable, null);
			msg = resources.getString(R.string.are_you_sure_to_remove);
			if (cnt > 0)
			{
				msg += resources.getString(R.string.selected_torrents);
			}
			else
			{
				Torrent torrent = ActivityHelper.findTorrent(lastResponse, selectedTorrentId);
				msg += torrent.name;
			}
			if (id == 4)
				msg += resources.getString(R.string.and_all_associated_data);
			builder.setMessage(msg + "?");
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(id);
					// id - 3 is 0 for dialog 3 and 1 for dialog 4, the delete-data flag of command
					// 6.
					runTorrentAction(6, selectedTorrentId, id - 3);
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(id);
				}
			});
			break;
		case 5:
			builder.setTitle(resources.getString(R.string.select_connection));
			ConnectionStore hs = new ConnectionStore(ActivityHelper.prefs, ActivityHelper.defaultPrefs);
			// With no hosts, the host list opens and an empty dialog is still returned.
			if (hs.migrateLegacyHost() == 0)
			{
				startActivity(new Intent(this, HostListActivity.class));
				break;
			}
			builder.setSingleChoiceItems(hs.getHostNames(null), this.activeHostIndex,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							removeDialog(id);
							// Switching host clears all state from the old host, saves the choice,
							// drops the hostID extra so that it does not override the new index,
							// and reruns onStart to load the host and refresh.
							if (activeHostIndex != which)
							{
								activeHostIndex = which;
								SharedPreferences.Editor e = ActivityHelper.prefs.edit();
								e.putInt("activeHost", activeHostIndex);
								e.commit();
								checkedTorrentIds.clear();
								torrentTable.removeAllViews();
								lastResponse = null;
								setStatusBarText(R.id.sb0, null);
								setStatusBarText(R.id.sb1, null);
								setStatusBarText(R.id.sb2, null);
								setStatusBarText(R.id.sb3, null);
								resetFilterCounts();
								trackerCounts.clear();
								updateFilterLabels();
								setAltSpeedIcon(false);
								getIntent().removeExtra("hostID");
								onStart();
							}
						}
					});
			break;
		case 6:
			builder.setTitle(resources.getString(R.string.filter_tracker));
			// Names come from the counts of the last table update and are sorted, so the chosen
			// index matches trackerNames.
			final Vector<String> trackerNames = new Vector<String>(trackerCounts.keySet());
			Collections.sort(trackerNames);
			String[] trackers_array = new String[trackerCounts.size()];
			for (int i = 0; i < trackerNames.size(); i++)
			{
				String tracker = trackerNames.elementAt(i);
				trackers_array[i] = tracker + " (" + trackerCounts.get(tracker) + ")";
			}
			builder.setSingleChoiceItems(trackers_array, this.trackerFilterIndex, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(id);
					trackerFilterIndex = which;
					// The tracker key becomes the pattern; updateTorrentTable matches it as a
					// substring of each torrent's first announce string.
					trackerFilterName = trackerNames.elementAt(which);
					requestRefresh(false);
				}
			});
			break;
		case 7:
			builder.setTitle(resources.getString(R.string.sort_options));
			String[] sorting = new String[2];
			sorting[0] = resources.getString(R.string.sort_field);
			sorting[1] = resources.getString(R.string.sort_order);
			if (sortSettings.sortFieldID < 0)
			{
				sorting[1] += resources.getString(R.string.order_default);
			}
			else
			{
				sorting[1] += resources.getString(sortSettings.sortOrder?R.string.order_descending:R.string.order_ascending);
				int pos = indexOfColumnField(sortSettings.sortFieldID);
				if (pos >= 0)
				{
					 sorting[0] += columnMenuTitles[pos];
				}
			}

			builder.setItems(sorting, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(id);
					switch (which)
					{
					case 0:
						showDialog(8);
						break;
					case 1:
						// Flips the direction and redraws from lastResponse without a request.
						sortSettings.sortOrder = !sortSettings.sortOrder;
						if (lastResponse != null) updateTorrentTable(lastResponse);
						break;
					default:
						break;
					}
				}
			});
			break;
		case 8:
			builder.setTitle(resources.getString(R.string.sort_field));
			final int pos = indexOfColumnField(sortSettings.sortFieldID);
			builder.setSingleChoiceItems(columnMenuTitles, pos, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					removeDialog(id);
					// A new sort field starts ascending and needs a fetch, because its values may
					// not have been requested before.
					sortSettings.sortOrder = false;
					sortSettings.sortFieldID = columnFieldIds[which];
					requestRefresh(false);
				}
			});
			break;
		default:
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				removeDialog(id);
			}
		});
		return builder.create();
	}

	/**
	 * The cached filter dialog redraws its rows so that the current labels show.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		switch (id)
		{
		case 1:
			((AlertDialog) dialog).getListView().invalidateViews();
			break;
		default:
		}
	}

	/**
	 * Builds HTML lines from R.array.stats, pairing label i with statistic.toString(i); entry 0 is
	 * left out when sessionCount is 1 or less.
	 */
	private static String formatStats(Stats statistic)
	{
		String[] labels = resources.getStringArray(R.array.stats);
		String result = "";
		for (int i = 0; i < labels.length; i++)
		{
			if ((i == 0) && (statistic.sessionCount <= 1)) continue;
			result += labels[i] + ": " + statistic.toString(i) + "<BR>";
		}
		return result;
	}

	private void showSessionStats(Response response)
	{
		String stats = "<B>" + resources.getString(R.string.current_session) + "</B><BR>";
		stats += formatStats(response.arguments.current_stats);
		stats += "<BR><B>" + resources.getString(R.string.total) + "</B><BR>";
		stats += formatStats(response.arguments.cumulative_stats);
		appState.showDialog(resources.getString(R.string.session_stat), stats, false);
	}

	/**
	 * Only the first tracker counts. Its host is the counting key, with a leading bt part up to
	 * the first dot removed, so a host bt2.x.y counts as x.y. With no trackers the no_tracker text
	 * is both key and result, and an unparsable announce string is used whole as the key.
	 */
	private String countTrackerAndGetAnnounce(Torrent torrent)
	{
		String announce = resources.getString(R.string.no_tracker);
		URL url=null;
		for (TrackerStat t : torrent.trackerStats)
		{
			announce = t.announce;
			try
			{
				url = new URL(announce);
			}
			catch (MalformedURLException ignored)
			{
			}
			break;
		}
		String result;
		if (url == null)
			result = announce;
		else
		{
			result = url.getHost();
			// delete bt/bt1, bt2, .., bt9 as useless part of tracker name
			if (result.startsWith("bt"))
			{
				int pos = result.indexOf('.');
				if (pos > 0)
				{
					result = result.substring(pos + 1, result.length());
				}
			}
		}
		Integer count = trackerCounts.get(result);
		if (count != null)
		{
			trackerCounts.put(result, count + 1);
		}
		else
		{
			trackerCounts.put(result, 1);
		}
		// The full announce string is returned, not the counting key.
		return announce;
	}

	/**
	 * The activity is passed to addHeaderRow as a listener; a change here checks or unchecks every
	 * row through setAllChecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		ActivityHelper.setAllChecked(torrentTable, isChecked);
	}
}
