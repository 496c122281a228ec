/*
 * Shows one torrent's details in four tabs: General fields, Trackers, Peers and Files. The data
 * comes from the RPC client, and every table is rebuilt from each successful response. onStart
 * restores the saved tab, sort columns and visible-field masks, reads the torrent ID from the
 * intent, and then either schedules the repeating refresh or loads once. loadTorrent starts a
 * TorrentRequestTask, whose onPostExecute stores the torrent and fills all tabs. Menus and dialogs
 * turn user actions into mode/ID arrays for TorrentRequestTask, or into a ready Request for
 * SetRequestTask; a success reloads without a progress dialog. onStop cancels the refresh and the
 * pending load, then saves UI state.
 */
package com.rsa.transguip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.rsa.transguip.model.ArgumentsReq;
import com.rsa.transguip.model.File;
import com.rsa.transguip.model.FileComparator;
import com.rsa.transguip.model.FileStat;
import com.rsa.transguip.model.Peer;
import com.rsa.transguip.model.PeerComparator;
import com.rsa.transguip.model.Request;
import com.rsa.transguip.model.Response;
import com.rsa.transguip.model.Torrent;
import com.rsa.transguip.model.TrackerStat;
import com.rsa.transguip.model.TrackerStatComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for General rows and table header cells, and as the checked-change
 * listener for the header select-all checkboxes.
 */
public class TorrentDetailsActivity extends TabActivity implements 
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	// mode selectors
	private final int TAG_GET_TORRENT = 2;
	/**
	 * Mode tags go in modes[0] and are copied into req.tag, so onPostExecute can tell which kind
	 * of request answered.
	 */
	private final int TAG_SET_FILES_PRIORITY = 8;
	private final int TAG_ADD_TRACKER = 9;
	private final int TAG_REMOVE_TRACKER = 10;
	private final int TAG_RENAME_FILE = 15;

	// context menu item IDs
	// see "onCreateContextMenu(ContextMenu,View,ContextMenuInfo)"
	// and "onContextItemSelected(MenuItem)"
	private final static int CTX_MENU_SHOW_DESCRIPTION = 1;
	/**
	 * The file-row context items use the literal IDs 30–33 and 35, so these IDs must stay clear of
	 * that range.
	 */
	private final static int CTX_MENU_EDIT = 2;
	private final static int CTX_MENU_HIDE = 3;

	private final static int CTX_MENU_ADD_TRACKER = 11;
	private final static int CTX_MENU_REMOVE_TRACKER = 12;

	// main menu item IDs
	protected final static int MNU_ITEM_REFRESH = 1;
	/**
	 * Select All and Select None sit in a submenu whose group 1 is enabled only on the Trackers
	 * and Files tabs. Setup Fields is in group 2, enabled only on General.
	 */
	protected final static int MNU_ITEM_SELECT_ALL = 2;
	protected final static int MNU_ITEM_SELECT_NONE = 3;
	protected final static int MNU_ITEM_SETUP_FIELDS = 4;
	protected final static int MNU_ITEM_ADD_TRACKER = 5;

	private ActivityHelper helper;
	private Handler handler = new Handler();
	/**
	 * Holds the tag string ("0".."3") of the visible tab. The tab listener updates it, the menus
	 * compare against it, and onStop parses it to an int.
	 */
	private String currentTab = "0";

	/**
	 * The rows are rebuilt on every torrent response, each table starting with
	 * helper.addHeaderRow.
	 */
	private TableLayout generalTable; // "General" tab layout
	private TableLayout trackersTable; // "Trackers" tab layout
	private TableLayout peersTable; // "Peers" tab layout
	private TableLayout filesTable; // "Files" tab layout

	// table headers
	private String[] generalHeaders, trackerHeaders;
	private String[] peerHeaders, fileHeaders;

	private TorrentRequestTask loadTask;
	/**
	 * Because refreshFlag starts false and is only ever set to true, only the first run shows the
	 * progress dialog; later runs refresh silently. The runnable re-posts itself every
	 * refreshPeriodMs, and only the removeCallbacks calls in onStart and onStop stop the chain.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			loadTorrent(!refreshFlag);
			refreshFlag = true;
			handler.postDelayed(refreshRunnable, refreshPeriodMs);
		}
	};
	
	/**
	 * A null value means no dialog is showing; showProgress relies on this so that it never stacks
	 * two dialogs.
	 */
	private ProgressDialog progressDialog;
	private static Resources resources;
	private Torrent torrent; // current torrent
	// flags which fields are currently visible on "General" tab
	private static boolean[] visibleFields = new boolean[Torrent.fields.length];
	/**
	 * Set from the context-menu group ID, which is the tracker row's ID, i.e. TrackerStat.id cast
	 * to int.
	 */
	private int removeTrackerId; // NetworkID of a tracker to be removed
	/**
	 * Written on the UI thread before the add-tracker task starts, and read by that task's
	 * doInBackground.
	 */
	private String newTrackerUrl; // URL of a new tracker to be added
	/**
	 * Full path of the file being renamed. Context case 35 sets it, and the rename task sends it
	 * as the path argument.
	 */
	private String renamePath;
	String newName;
	
	/**
	 * The refreshPeriod preference in seconds, times 1000; for example "30" gives 30000.
	 */
	private int refreshPeriodMs; // Autorefresh period in milliseconds	
	private boolean refreshFlag; // True if it is not the first autorefresh

	// UI-persistent state data
	int torrentId;
	TabHost tabHost;
	/**
	 * A sortFieldID of -1 means the list is left unsorted. Clicking the same header again flips
	 * sortOrder.
	 */
	TrackerStatComparator trackerSorter = new TrackerStatComparator();
	PeerComparator peerSorter = new PeerComparator();
	FileComparator fileSorter = new FileComparator();
	// checked table rows
	private HashSet<String> selectedFileNames = new HashSet<String>();
	/**
	 * Keyed by URL or file name rather than by row, so a checked state survives table rebuilds and
	 * re-sorting.
	 */
	private HashSet<String> selectedTrackerUrls = new HashSet<String>();
	// history for entry fields
	private HashSet<String> trackerUrlHistory = new HashSet<String>();
	/**
	 * Feeds the rename dialog's autocomplete. onStop does not write it to preferences.
	 */
	HashSet<String> fileNameHistory = new HashSet<String>();

	/**
	 * Flipped by XOR with 0x00202020 after each row; a second XOR restores it, so rows alternate
	 * between two colours.
	 */
	private int rowColor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView so that the theme applies to the
		// inflated views.
		ActivityHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		resources = getResources();
		helper = new ActivityHelper(this, resources);
		// get headers for tables
		generalHeaders = resources.getStringArray(R.array.t1Header);
		trackerHeaders = resources.getStringArray(R.array.t2Header);
		peerHeaders = resources.getStringArray(R.array.t3Header);
		fileHeaders = resources.getStringArray(R.array.t4Header);

		setContentView(R.layout.torrent_details);
		tabHost = getTabHost();
		// The tab tags "0".."3" are the strings stored in currentTab and tested by the menu code.
		tabHost.addTab(tabHost.newTabSpec("0")
				.setIndicator(resources.getString(R.string.general),
						getResources().getDrawable(R.drawable.ico_tab_info))
				.setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("1")
				.setIndicator(resources.getString(R.string.trackers),
						getResources().getDrawable(R.drawable.ico_tab_trackers))
				.setContent(R.id.tab2));
		tabHost.addTab(tabHost.newTabSpec("2")
				.setIndicator(resources.getString(R.string.peers),
						getResources().getDrawable(R.drawable.ico_tab_peers))
				.setContent(R.id.tab3));
		tabHost.addTab(tabHost.newTabSpec("3")
				.setIndicator(resources.getString(R.string.files),
						getResources().getDrawable(R.drawable.ico_tab_files))
				.setContent(R.id.tab4));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				currentTab = tabId;
			}
		});
		// Each tab's TableLayout is also how onClick and onCreateContextMenu tell which tab an
		// event came from, by comparing parents.
		generalTable = (TableLayout) findViewById(R.id.tab1t);
		trackersTable = (TableLayout) findViewById(R.id.tab2t);
		peersTable = (TableLayout) findViewById(R.id.tab3t);
		filesTable = (TableLayout) findViewById(R.id.tab4t);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// load persistent settings
		SharedPreferences appData = getSharedPreferences(resources.getString(R.string.prefs_file), Context.MODE_PRIVATE);
		// The saved tab index is restored before any load, so the first response fills whichever
		// tab is on screen.
		tabHost.setCurrentTab(appData.getInt("currentTab", 0));
		trackerSorter.sortFieldID = appData.getInt("trackerFieldID", -1);
		trackerSorter.sortOrder = appData.getBoolean("trackerOrder", false);
		peerSorter.sortFieldID = appData.getInt("peerFieldID", -1);
		peerSorter.sortOrder = appData.getBoolean("peerOrder", false);
		fileSorter.sortFieldID = appData.getInt("fileFieldID", -1);
		fileSorter.sortOrder = appData.getBoolean("fileOrder", false);
		// The default -1 has every bit set, so on a first run all fields are visible. This loop
		// needs visibleFields to hold at least 64 entries.
		long mask = appData.getLong("detailsFields1", -1);
		for (int i = 0; i < 64; i++) {
			visibleFields[i] = 0 != (mask >> i & 1);
		}
		// The second mask covers indices 64 and up; for example, field 70 reads bit 6.
		mask = appData.getLong("detailsFields2", -1);
		for (int i = 64; i < Torrent.fields.length; i++) {
			visibleFields[i] = 0 != (mask >> (i-64) & 1);
		}
		// Falls back to 0 when the intent has no torrentID extra.
		torrentId = getIntent().getIntExtra("torrentID", 0);
		// (re)start auto-refresh task
		if (ActivityHelper.defaultPrefs.getBoolean("useAutoRefresh", false)) {
			String refreshPeriod = ActivityHelper.defaultPrefs.getString("refreshPeriod", "");
			try {
				// A blank or non-numeric period, such as "", throws, and the catch falls back to a
				// single load.
				refreshPeriodMs = Integer.parseInt(refreshPeriod) * 1000;
				handler.removeCallbacks(refreshRunnable);
				handler.postDelayed(refreshRunnable, 100);
			} catch (NumberFormatException ex) {
				// ignore error, no auto-refresh						
				handler.removeCallbacks(refreshRunnable);
				loadTorrent(true);				
			}
		} else {
			handler.removeCallbacks(refreshRunnable);
			loadTorrent(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// stop all background tasks
		handler.removeCallbacks(refreshRunnable);
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		showProgress(false);
		// save UI state
		SharedPreferences appData = getSharedPreferences(resources.getString(R.string.prefs_file), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appData.edit();
		try {
			// Parsing can only fail if currentTab is not numeric; the tab is then simply not
			// saved.
			prefsEditor.putInt("currentTab", Integer.parseInt(currentTab));
		} catch (NumberFormatException ex) {
		}
		long mask = 0;
		// The inverse of the unpacking in onStart: visible field i sets bit i.
		for (int i = 0; i < 64; i++) {
			if (visibleFields[i]) {
				mask |= 1L << i;
			}
		}
		prefsEditor.putLong("detailsFields1", mask);
		mask = 0;
		for (int i = 64; i < Torrent.fields.length; i++) {
			if (visibleFields[i]) {
				// Subtraction binds tighter than a shift, so this is 1L << (i-64); for example,
				// field 66 sets bit 2.
				mask |= 1L << i-64;
			}
		}
		prefsEditor.putLong("detailsFields2", mask);
		prefsEditor.putInt("trackerFieldID", trackerSorter.sortFieldID);
		prefsEditor.putBoolean("trackerOrder", trackerSorter.sortOrder);
		prefsEditor.putInt("peerFieldID", peerSorter.sortFieldID);
		prefsEditor.putBoolean("peerOrder", peerSorter.sortOrder);
		prefsEditor.putInt("fileFieldID", fileSorter.sortFieldID);
		prefsEditor.putBoolean("fileOrder", fileSorter.sortOrder);
		// commit writes synchronously, so the state is stored before onStop returns.
		prefsEditor.commit();
	}

	/**
	 * Keeps the task in loadTask so onStop can cancel it. Only the newest load is tracked; a later
	 * call replaces the reference.
	 */
	private void loadTorrent(boolean showProgress) {
		showProgress(showProgress);
		// define modes: single-item request
		Integer[] modes = { TAG_GET_TORRENT };
		// define IDs: item's NetworkID
		Integer[] IDs = { torrentId };
		// execute async TASK
		loadTask = new TorrentRequestTask();
		// modes carries the tag and IDs carries the single torrent ID; doInBackground reads
		// input[0] and input[1] in that order.
		loadTask.execute(new Integer[][] { modes, IDs });
	}

	/**
	 * Repeated calls with the same state do nothing, since the dialog field is checked first.
	 */
	public void showProgress(boolean state) {
		if (state) { // show
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, null,
						resources.getString(R.string.updating));
			}
		} else { // hide
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Rebuilds the Trackers tab from torrent.trackerStats. It sorts that list in place, and each
	 * row's ID is the tracker ID that context actions later send to the server.
	 */
	private void updateTrackersTab(Torrent torrent) {
		boolean selectOnLeft = ActivityHelper.defaultPrefs.getBoolean("selectionOnLeft", false);		
		// table header
		helper.addHeaderRow(trackersTable, trackerHeaders, null, this, this, selectOnLeft);		
		rowColor = ActivityHelper.getTextColor();
		List<TrackerStat> trackerStats = torrent.trackerStats;
		if (trackerSorter.sortFieldID >= 0) {
			int column = trackerSorter.sortFieldID;
			// With the checkbox column on the left, every data column moves right by one; for
			// example, sortFieldID 2 puts the icon on column 3.
			if (selectOnLeft) {
				column++;
			}
			ActivityHelper.setSortIcon(trackersTable, column, trackerSorter.sortOrder);
			Collections.sort(trackerStats, trackerSorter);
		}

		CheckBox selector = null;

		for (TrackerStat s : trackerStats) {
			// The row ID becomes the context-menu group ID, and from there removeTrackerId.
			TableRow tableRow = helper.createRow((int) s.id, rowColor);
			rowColor ^= 0x00202020;
			tableRow.setOnCreateContextMenuListener(this);
			if (selectOnLeft) {
				selector = helper.addCheckBox();
			}

			helper.addTextView(s.announce);
			helper.addTextView(s.lastAnnounceResult);					
						
			// nextAnnounceTime is in epoch seconds, so the current milliseconds are divided by
			// 1000. For example, 1000 minus a current 900 shows 100 seconds left. Zero or less
			// shows "-".
			if (s.nextAnnounceTime > 0) {
				helper.addTextView(Response.Duration2Str(s.nextAnnounceTime - new Date().getTime() / 1000));
			} else {
				helper.addTextView("-");
			}
			helper.addTextView(Response.Natural2Str(s.seederCount));
			if (!selectOnLeft) {
				selector = helper.addCheckBox();
			}
			// The URL is captured per row so each listener updates the selection set for its own
			// tracker.
			final String trackerUrl = s.announce;
			selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton view,
						boolean isChecked) {
					if (isChecked) {
						selectedTrackerUrls.add(trackerUrl);
					} else {
						selectedTrackerUrls.remove(trackerUrl);
					}
				}
			});
			// Restores the previous selection after the listener is attached. The listener then
			// just re-adds a URL the set already holds.
			if (selectedTrackerUrls.contains(trackerUrl)) {
				selector.setChecked(true);
			}
			trackersTable.addView(tableRow);
		}
	}

	/**
	 * Peers have no selection column and no header checkbox listener. Rows use ID -1, so they
	 * carry no item identity for menus.
	 */
	private void updatePeersTab(Torrent torrent) {
		helper.addHeaderRow(peersTable, peerHeaders, null, this, null, false);
		rowColor = ActivityHelper.getTextColor();
		List<Peer> peers = torrent.peers;
		if (peerSorter.sortFieldID >= 0) {
			ActivityHelper.setSortIcon(peersTable, peerSorter.sortFieldID, peerSorter.sortOrder);
			Collections.sort(peers, peerSorter);
		}
		for (Peer p : peers) {
			TableRow tableRow = helper.createRow(-1, rowColor);
			rowColor ^= 0x00202020;
			helper.addTextView(p.address);
			helper.addTextView(Long.toString(p.port));
			helper.addTextView(p.clientName);
			helper.addTextView(p.flagStr);	
			
			helper.addProgressBar(p.progress);
			
			// A zero rate shows as a blank cell instead of a speed string.
			if (p.rateToPeer > 0) {
				helper.addTextView(Response.Speed2Str(p.rateToPeer));
			} else {
				helper.addTextView(" ");
			}
			if (p.rateToClient > 0) {
				helper.addTextView(Response.Speed2Str(p.rateToClient));
			} else {
				helper.addTextView(" ");
			}
			peersTable.addView(tableRow);
		}
	}

	/**
	 * Rebuilds the Files tab. Row IDs are file indexes assigned in onPostExecute before sorting,
	 * so they still name the right file after Collections.sort reorders the list.
	 */
	private void updateFilesTab(Torrent torrent) {
		boolean selectOnLeft = ActivityHelper.defaultPrefs.getBoolean("selectionOnLeft", false);		
		helper.addHeaderRow(filesTable, fileHeaders, null, this, this, selectOnLeft);
		
		rowColor = ActivityHelper.getTextColor();
		List<File> files = torrent.files;		
		if (fileSorter.sortFieldID >= 0) {
			int column = fileSorter.sortFieldID;
			if (selectOnLeft) {
				column++;
			}
			ActivityHelper.setSortIcon(filesTable, column, fileSorter.sortOrder);
			Collections.sort(files, fileSorter);
		}
		CheckBox selector = null;

		for (File f : files) {
			TableRow tableRow = helper.createRow((int) f.id, rowColor);
			rowColor ^= 0x00202020;
			tableRow.setOnCreateContextMenuListener(this);
			if (selectOnLeft) {
				selector = helper.addCheckBox();
			}

			helper.addTextView(f.name);
			helper.addTextView(Response.FileSize2Str(f.length));			
			helper.addTextView(Response.FileSize2Str(f.bytesCompleted));
			// The cast makes this a floating-point fraction; for example, 512 done of 1024 gives
			// 0.5.
			helper.addProgressBar((double)f.bytesCompleted / f.length);
			// wanted and priority were copied from fileStats in onPostExecute just before this
			// call.
			helper.addPriority(f.wanted, (int) f.priority);
			if (!selectOnLeft) {
				selector = helper.addCheckBox();
			}
			final String fileName = f.name;
			selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton view,
						boolean isChecked) {
					if (isChecked) {
						selectedFileNames.add(fileName);
					} else {
						selectedFileNames.remove(fileName);
					}
				}
			});
			if (selectedFileNames.contains(fileName)) {
				selector.setChecked(true);
			}
			filesTable.addView(tableRow);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The view's ID is the row ID set by createRow. It is used as the menu group so
		// onContextItemSelected can recover it with getGroupId.
		int rowId = view.getId();
		ViewParent parent = view.getParent();

		if (parent == generalTable) {
			menu.add(rowId, CTX_MENU_SHOW_DESCRIPTION, 0,
					R.string.show_description);
			// Change is offered only for fields whose ftype high nibble is zero.
			if (isEditable(rowId)) {
				menu.add(rowId, CTX_MENU_EDIT, 0, R.string.change);
			}
			menu.add(rowId, CTX_MENU_HIDE, 0, R.string.hide);
		} else if (parent == trackersTable) {
			menu.add(rowId, CTX_MENU_ADD_TRACKER, 0, R.string.add_tracker);
			menu.add(rowId, CTX_MENU_REMOVE_TRACKER, 0, R.string.remove);
		} else if (parent == filesTable) {
			// Rows with a negative ID get no file menu.
			if (rowId < 0) {
				return;
			}
			// Rename is offered only when the server's RPC version is 15 or higher.
			if (Torrent.rpc_version >= 15) {
				menu.add(rowId, 35, 0, R.string.rename);
			}
			// IDs 30–33 are chosen so that ID minus 31 gives the priority code that doInBackground
			// switches on.
			menu.add(rowId, 32, 0, R.string.priority_high);
			menu.add(rowId, 31, 0, R.string.priority_normal);
			menu.add(rowId, 30, 0, R.string.priority_low);
			menu.add(rowId, 33, 0, R.string.priority_skip);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int action = item.getItemId();
		// The group ID carries the row ID: a field index on General, a tracker ID on Trackers, a
		// file index on Files.
		int rowNumber = item.getGroupId();
		switch (action) {
		case CTX_MENU_SHOW_DESCRIPTION: {
			String[] descs = resources.getStringArray(R.array.desc_torrent_field);
			// An empty description is replaced by the "no information" text before the source line
			// is appended.
			if (descs[rowNumber].length() == 0)
				descs[rowNumber] = resources.getString(R.string.no_information);
			String text = descs[rowNumber] + "<BR><BR>"
					+ resources.getString(R.string.information_source);
			helper.showDialog(Torrent.fields[rowNumber], text, false);
			break;
		}
		case CTX_MENU_EDIT: {
			// Opens the dialog whose ID is the field index, which onCreateDialog handles in its
			// default editing branch.
			showDialog(rowNumber);
			break;
		}
		case CTX_MENU_HIDE: {
			visibleFields[rowNumber] = false;
			// Reloading rebuilds the General table without the hidden field.
			loadTorrent(true);
			break;
		}
		case CTX_MENU_ADD_TRACKER: {
			showAddTrackerDialog();
			break;
		}
		case CTX_MENU_REMOVE_TRACKER: {
			// Stored in a field because dialog 101 and its OK handler read it later, outside this
			// call.
			removeTrackerId = rowNumber;
			showDialog(101);
			break;
		}
		case 30: // Priority -1
		case 31: // Priority 0
		case 32: // Priority 1
		case 33: { // Skip file
			// For example, 30 maps to -1 (low) and 33 maps to 2, which doInBackground turns into
			// files_unwanted.
			int priority = action - 31; // translate menu index to rpc value index
			// pass checked items to TASK
			int checkedCount = helper.collectCheckedIds(filesTable, null);
			Integer[] IDs = null;
			if (checkedCount == 0) {
				IDs = new Integer[] { rowNumber };
			} else {
				IDs = new Integer[checkedCount];
				helper.collectCheckedIds(filesTable, IDs);
			}
			// define modes: files modification
			Integer[] modes = { TAG_SET_FILES_PRIORITY, torrentId, priority };
			new TorrentRequestTask().execute(new Integer[][] { modes, IDs });
			break;
		}
		case 35: { // Rename
			// rows carry the file's index, while the list itself may be sorted
			renamePath = null;
			// renamePath stays null if no file has this ID.
			for (File file : torrent.files) {
				if (file.id == rowNumber) {
					renamePath = file.name;
					break;
				}
			}
			AlertDialog.Builder builder = helper.createDialogBuilder(this);
			builder.setMessage(R.string.rename);
			LinearLayout vLinearLayout = new LinearLayout(this);
			vLinearLayout.setOrientation(LinearLayout.VERTICAL);
			TextView vTextView = new TextView(this);
			vTextView.setText(R.string.new_name);
			vLinearLayout.addView(vTextView);
			final AutoCompleteTextView input = new AutoCompleteTextView(this);
			String[] names = fileNameHistory.toArray(new String[fileNameHistory.size()]);
			input.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, names));
			input.setHorizontallyScrolling(true);
			String name = renamePath;
			// For example, "dir/a.txt" pre-fills "a.txt". A path whose only '/' is at index 0 is
			// shown whole, because the test is > 0.
			int nameStart = renamePath.lastIndexOf('/');
			if (nameStart > 0) {
				name = renamePath.substring(nameStart + 1);
			}
			input.setText(name);
			vLinearLayout.addView(input);
			builder.setView(vLinearLayout);

			builder.setPositiveButton(R.string.rename,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							// newName and renamePath are fields, so they must be set before the
							// task starts; doInBackground reads them on the worker thread.
							newName = input.getText().toString();
							fileNameHistory.add(newName);
							Integer[] modes = { TAG_RENAME_FILE, torrentId };
							new TorrentRequestTask()
									.execute(new Integer[][] { modes });
						}
					}
			);
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
			break;
		}
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MNU_ITEM_ADD_TRACKER, 0, R.string.add_tracker).setIcon(
				android.R.drawable.ic_menu_add);
		menu.add(2, MNU_ITEM_SETUP_FIELDS, 0, R.string.setup_fields).setIcon(
				R.drawable.ic_menu_clear_playlist);
		SubMenu vSubMenu = menu.addSubMenu(1, 0, 0, R.string.select);
		vSubMenu.setIcon(R.drawable.ic_menu_mark);
		vSubMenu.add(0, MNU_ITEM_SELECT_ALL, 0,
				resources.getString(R.string.select_all));
		vSubMenu.add(0, MNU_ITEM_SELECT_NONE, 0,
				resources.getString(R.string.select_none));
		menu.add(0, MNU_ITEM_REFRESH, 0, R.string.refresh).setIcon(
				R.drawable.ic_menu_refresh);
		// The Select submenu is enabled only on tabs "1" (Trackers) and "3" (Files), which are the
		// tables with checkboxes.
		menu.setGroupEnabled(1, currentTab.contentEquals("1")
				|| currentTab.contentEquals("3"));
		menu.setGroupEnabled(2, currentTab.contentEquals("0"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so the enabled groups follow the tab that is current at
		// that moment.
		menu.setGroupEnabled(1, currentTab.contentEquals("1")
				|| currentTab.contentEquals("3"));
		menu.setGroupEnabled(2, currentTab.contentEquals("0"));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		TableLayout table = trackersTable;
		// The Select items are enabled only on tabs "1" and "3", so any other tab that reaches
		// them here means the Files table.
		if (!currentTab.contentEquals("1")) { // all tabs except trackers
			table = filesTable;
		}
		switch (item.getItemId()) {
		case MNU_ITEM_REFRESH: {
			loadTorrent(true);
			break;
		}
		case MNU_ITEM_ADD_TRACKER: {
			showAddTrackerDialog();
			break;
		}
		case MNU_ITEM_SETUP_FIELDS: {
			// call dialog for multi-select for General tab items
			int fieldsDialogId = 100;
			showDialog(fieldsDialogId);
			break;
		}
		case MNU_ITEM_SELECT_ALL: {
			helper.setAllChecked(table, true);
			break;
		}
		case MNU_ITEM_SELECT_NONE: {
			helper.setAllChecked(table, false);
			break;
		}
		}
		return true;
	}

	/**
	 * Handles two kinds of clicks. A General row, whose parent is generalTable, opens that field's
	 * editor. A header cell, whose grandparent is a tab table, changes sorting. Clicking the
	 * current sort column flips the order; a new column starts with sortOrder false. A redraw
	 * happens only once a torrent has loaded.
	 */
	@Override
	public void onClick(View v) {		
		int fieldIndex = v.getId();
		ViewParent rowLayout = v.getParent(); // parent row, or the table for "General" rows
		ViewParent tabLayout = rowLayout.getParent(); // parent tab		
		
		if (rowLayout == generalTable) { 
			showDialog(fieldIndex);
		} else if (tabLayout == trackersTable) { 
			if (trackerSorter.sortFieldID == fieldIndex) {
				trackerSorter.sortOrder = !trackerSorter.sortOrder;
			} else {
				trackerSorter.sortFieldID = fieldIndex;
				trackerSorter.sortOrder = false;
			}
			if (torrent != null) {
				updateTrackersTab(torrent);
			}
		} else if (tabLayout == peersTable) { 
			if (peerSorter.sortFieldID == fieldIndex) {
				peerSorter.sortOrder = !peerSorter.sortOrder;
			} else {
				peerSorter.sortFieldID = fieldIndex;
				peerSorter.sortOrder = false;
			}
			if (torrent != null) {
				updatePeersTab(torrent);
			}
		} else if (tabLayout == filesTable) {
			if (fileSorter.sortFieldID == fieldIndex) {
				fileSorter.sortOrder = !fileSorter.sortOrder;
			} else {
				fileSorter.sortFieldID = fieldIndex;
				fileSorter.sortOrder = false;
			}			
			if (torrent != null) {
				updateFilesTab(torrent);
			}
		}		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog caches each dialog by ID. The removeDialog calls below discard the cached
		// dialog so it is rebuilt with current state next time.
		AlertDialog.Builder vAlertDialogBuilder = helper.createDialogBuilder(this);
		switch (id) {
		case 100: { // setup fields dialog
			vAlertDialogBuilder.setTitle(R.string.setup_fields);
			// The dialog writes checks straight into visibleFields; the buttons and cancel then
			// reload to apply them.
			vAlertDialogBuilder.setMultiChoiceItems(Torrent.fields, visibleFields,
														new DialogInterface.OnMultiChoiceClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int clicked,
																				boolean selected) {
																visibleFields[clicked] = selected;
															} 
													});
			// The positive button clears every field and the negative button sets every field.
			// removeDialog makes the next opening reflect the new flags.
			vAlertDialogBuilder.setPositiveButton(
				R.string.select_none,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < Torrent.fields.length; i++) {
							visibleFields[i] = false;
						}
						loadTorrent(true);
						removeDialog(id);
					}
				}
			);
			vAlertDialogBuilder.setNegativeButton(
				R.string.select_all,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0; i < Torrent.fields.length; i++) {
							visibleFields[i] = true;
						}
						loadTorrent(true);
						removeDialog(id);
					}
				}
			);
			vAlertDialogBuilder.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						loadTorrent(true);
					}
				}
			);
			break;
		}		
		case 101: { // confirm remove tracker
			vAlertDialogBuilder.setTitle(R.string.confirmation);
			// The message is built when the dialog is created: a generic phrase if any trackers
			// are checked, otherwise the announce URL of the long-pressed tracker.
			int checkedCount = helper.collectCheckedIds(trackersTable, null);
			String msg = resources.getString(R.string.are_you_sure_to_remove)
					+ (checkedCount > 0 ? resources
							.getString(R.string.selected_trackers) : helper
							.findTrackerAnnounce(torrent, removeTrackerId));
			msg += "?";
			vAlertDialogBuilder.setMessage(msg);
			vAlertDialogBuilder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(id);
							// pass checked items to TASK
							int checkedCount = helper.collectCheckedIds(trackersTable,
									null);
							Integer[] IDs = null;
							if (checkedCount == 0) {
								IDs = new Integer[] { removeTrackerId };
							} else {
								IDs = new Integer[checkedCount];
								helper.collectCheckedIds(trackersTable, IDs);
							}
							// define modes: tracker removal
							Integer[] modes = { TAG_REMOVE_TRACKER, torrentId };
							new TorrentRequestTask()
									.execute(new Integer[][] { modes, IDs });
						}
					}
			);
			vAlertDialogBuilder.setNegativeButton(
				android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(id);
					}
				}
			);
			break;
		}
		default: { // string field editing		
			// The dialog is built from the field's current text, which requires torrent to be
			// loaded already; General rows only exist after a response arrives.
			return (new TorrentPropertyEditor(this))
					.buildDialog(
						id, 
						torrent.toString(id), 
						0L,
						Torrent.ftype,
						100,
						resources.getString(R.string.change_torrent_property) + Torrent.fields[id]
					);
		}
		} 
		return vAlertDialogBuilder.create();
	}

	/**
	 * For example, an ftype of 0x03 is editable, and 0x12 is not.
	 */
	private static boolean isEditable(int id) {
		return 0 == (Torrent.ftype[id] & 0xF0);
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		// Climbs three parents from the header checkbox to reach its table, so the checkbox must
		// sit at exactly that depth in the header row built by helper.addHeaderRow.
		TableLayout table = (TableLayout) cb.getParent().getParent()
				.getParent();
		helper.setAllChecked(table, isChecked);
	}
	
	/**
	 * Built directly rather than through showDialog, so every opening gets a fresh history list.
	 */
	private void showAddTrackerDialog() {
		AlertDialog.Builder builder = helper.createDialogBuilder(this);
		builder.setMessage(R.string.add_tracker);
		LinearLayout vLinearLayout = new LinearLayout(this);
		vLinearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView vTextView = new TextView(this);
		vTextView.setText(R.string.tracker_announce_url);
		vLinearLayout.addView(vTextView);
		final AutoCompleteTextView input = new AutoCompleteTextView(this);
		String[] urls = trackerUrlHistory.toArray(new String[trackerUrlHistory.size()]);
		input.setAdapter(new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, urls));
		input.setHorizontallyScrolling(true);			
		vLinearLayout.addView(input);
		builder.setView(vLinearLayout);

		builder.setPositiveButton(R.string.add_tracker,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// The URL goes into a field the background task reads, and into the
						// autocomplete history.
						newTrackerUrl = input.getText().toString();
						trackerUrlHistory.add(newTrackerUrl);
						Integer[] modes = { TAG_ADD_TRACKER, torrentId };
						new TorrentRequestTask()
								.execute(new Integer[][] { modes });
					}
				}
		);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();		
	}

	private final class TorrentPropertyEditor extends OptionDialogBase {

		public TorrentPropertyEditor(Context context) {
			super(context);
		}

		@Override
		public void onArgumentsReady(ArgumentsReq args) {
			showProgress(false);
			Request req = new Request();
			req.method = "torrent-set";
			req.arguments = args;
			req.arguments.ids = new ArrayList<Long>();
			req.arguments.ids.add(torrent.id);
			Request[] reqs = { req };
			(new SetRequestTask()).execute(reqs);
		}

		@Override
		public void onInvalidValue() {
			helper.showErrorToast(resources.getString(R.string.invalid_value));
		}

	}

	/**
	 * Takes one Integer[][] argument. Row 0 is the modes array (tag, torrent ID, and the priority
	 * for file changes); row 1 holds the item IDs. Add-tracker and rename pass only row 0, so
	 * input[1] is read only for priority, removal and get.
	 */
	final class TorrentRequestTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... args) {
			// Passing an Integer[][] to execute(Object...) hands that array itself over as the
			// varargs array, so this cast holds.
			Integer[][] input = (Integer[][]) args;
			Request req = new Request();
			// The tag is read back as resp.tag in onPostExecute to choose the follow-up.
			req.tag = input[0][0];
			switch (input[0][0]) {
			case TAG_SET_FILES_PRIORITY:
			case TAG_ADD_TRACKER:
			case TAG_REMOVE_TRACKER: {
				req.method = Request.getMethod(7);
				req.arguments = new ArgumentsReq();
				req.arguments.ids = new ArrayList<Long>();
				req.arguments.ids.add(Long.valueOf(input[0][1]));

				switch (input[0][0]) {
				case TAG_SET_FILES_PRIORITY: {
					ArrayList<Long> fileNumbers = new ArrayList<Long>();
					for (int i = 0; i < input[1].length; i++) {
						fileNumbers.add(Long.valueOf(input[1][i]));
					}
					// Every priority choice except 2 also puts the files in files_wanted, so
					// picking a priority re-enables a skipped file.
					switch (input[0][2]) { // translation from ActionTag to
											// rpc Priority value
					case -1: { // priority low
						req.arguments.priority_low = fileNumbers;
						req.arguments.files_wanted = fileNumbers;
						break;
					}
					case 0: { // priority normal
						req.arguments.priority_normal = fileNumbers;
						req.arguments.files_wanted = fileNumbers;
						break;
					}
					case 1: { // priority high
						req.arguments.priority_high = fileNumbers;
						req.arguments.files_wanted = fileNumbers;
						break;
					}
					case 2: { // files unwanted
						req.arguments.files_unwanted = fileNumbers;
						break;
					}
					}
					break;
				}
				case TAG_ADD_TRACKER: {
					req.arguments.trackerAdd = new ArrayList<String>();
					req.arguments.trackerAdd.add(newTrackerUrl);
					break;
				}
				case TAG_REMOVE_TRACKER: {
					req.arguments.trackerRemove = new ArrayList<Long>();
					// These are the tracker IDs taken from row IDs, either checked rows or the one
					// long-pressed row.
					for (int i = 0; i < input[1].length; i++) {
						req.arguments.trackerRemove.add(Long
								.valueOf(input[1][i]));
					}
					break;
				}
				}
				break;
			}
			case TAG_RENAME_FILE: {
				req.method = Request.getMethod(12);
				req.arguments = new ArgumentsReq();
				req.arguments.ids = new ArrayList<Long>();
				req.arguments.ids.add(Long.valueOf(input[0][1]));
				req.arguments.path = renamePath;
				req.arguments.name = newName;
				break;
			}
			case TAG_GET_TORRENT: {
				req.method = "torrent-get"; // get torrent properties
				req.arguments = new ArgumentsReq();
				req.arguments.ids = new ArrayList<Long>();
				for (int i = 0; i < input[1].length; i++) {
					req.arguments.ids.add(Long.valueOf(input[1][i]));
				}
				req.arguments.fields = new ArrayList<String>();

				// Requests every name in Torrent.fields except the four indices listed below.
				for (int i = 0; i < Torrent.fields.length; i++) {
					switch (i) {
					case 42:
					case 56:
					case 64:
					case 65: {
						// these fields are not requested
						break;
					}
					default: {
						req.arguments.fields.add(Torrent.fields[i]);
					}
					}
				}
				break;
			}
			}
			// Runs on the worker thread; a null result is reported in onPostExecute using
			// RpcClient.error.
			return ActivityHelper.settings.fetch(req);
		}

		@Override
		protected void onPostExecute(Object result) {
			Response resp = (Response) result;
			if (resp != null) {
				// Either "success" or "No error" counts as success here.
				if (resp.result.contentEquals("success")
						|| resp.result.contentEquals("No error")) {
					switch ((int) resp.tag) { // indicates the mode of this task
					case TAG_SET_FILES_PRIORITY:
					case TAG_ADD_TRACKER:
					case TAG_REMOVE_TRACKER:
					case TAG_RENAME_FILE: {
						helper.showDoneToast();
						// all data will be reloaded without progress dialog
						loadTorrent(false);
						break;
					}
					case TAG_GET_TORRENT: { // data is responded from rpc								
						Iterator<Torrent> torrents = resp.arguments.torrents
								.iterator();
						if (torrents.hasNext()) {
							Torrent t = torrents.next();
							// Stored before drawing so later clicks, dialogs and rename lookups
							// use this response.
							torrent = t;
							try {
								setTitle(resources.getString(R.string.torrent_details) + ": "
										+ t.name);
								// update torrent fragmentation view										
								PieceView vPieceView = (PieceView) findViewById(R.id.piecev);
								vPieceView.bitCount = t.pieceCount;
								// pieces arrives as Base64 and is decoded with default flags into
								// the bytes that PieceView draws.
								vPieceView.pieceData = Base64.decode(t.pieces, Base64.DEFAULT);
								if (t.isChecking()) {
									vPieceView.fraction = t.recheckProgress;
								} else {
									vPieceView.fraction = t.percentDone;
								}
								vPieceView.invalidate();
								
								// general tab								
								helper.addHeaderRow(generalTable, generalHeaders,
										null, null, null, false);
								rowColor = ActivityHelper.getTextColor();
								for (int i = 0; i < Torrent.fields.length; i++) {
									// Adds a row for each visible field whose ftype high nibble is
									// not 0x20. The row ID is the field index, which onClick and
									// the context menu use.
									if (visibleFields[i] && ((Torrent.ftype[i] & 0xf0) != 32)) {
										boolean editable = TorrentDetailsActivity.isEditable(i);
										TableRow tableRow = helper
												.createRow(i, rowColor);
										rowColor ^= 0x00202020;
										tableRow.setOnClickListener(TorrentDetailsActivity.this);
										tableRow.setOnCreateContextMenuListener(TorrentDetailsActivity.this);

										helper
												.addStyledText(
														Torrent.fields[i],
														editable);
										helper
												.addStyledText(torrent.toString(i), editable);
										generalTable.addView(tableRow);
									}
								}

								// copy file stats into the files
								List<File> files = t.files;
								
								List<FileStat> fileStats = t.fileStats;
								// fileStats is read in step with files by index. Each file gets
								// its index as id before updateFilesTab sorts the list.
								int i = 0;
								for (File f : files) {
									f.id = i;
									f.priority = fileStats.get(i).priority;
									f.wanted = fileStats.get(i).wanted;
									i++;
								}

								// fill files, peers and trackers tabs
								updateFilesTab(t);
								updatePeersTab(t);
								updateTrackersTab(t);
							} catch (NullPointerException ex) {
								// ignore errors during parsing
							}
						}
						// Runs even if the response held no torrent, so the dialog never stays
						// open.
						showProgress(false);
						break;
					}
					} // switch (mode)
				} else {
					helper.showErrorToast(resp.result);
					showProgress(false);
				}
			} else { // response null
				helper.showErrorToast(ActivityHelper.settings.error);
				showProgress(false);
			}

		}
	}

	/**
	 * Sends a single prepared Request, the one TorrentPropertyEditor builds.
	 */
	private final class SetRequestTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... args) {
			Request req = ((Request[]) args)[0];
			return ActivityHelper.settings.fetch(req);
		}

		@Override
		protected void onPostExecute(Object result) {
			Response resp = (Response) result;
			if (resp != null) {
				// Only "success" counts here, unlike TorrentRequestTask, which also accepts "No
				// error".
				if (resp.result.contentEquals("success")) {
					helper.showDoneToast();
					// all data will be reloaded without progress dialog
					loadTorrent(false);
				} else {
					helper.showErrorToast(resp.result);
					showProgress(false);
				}
			} else { // response null
				helper.showErrorToast(ActivityHelper.settings.error);
				showProgress(false);
			}
		}

	}
}
