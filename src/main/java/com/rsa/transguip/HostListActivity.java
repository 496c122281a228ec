package com.rsa.transguip;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the stored hosts followed by one "add new connection" item, and opens HostSettingsActivity
 * for the chosen position.
 */
public class HostListActivity extends ListActivity
	implements View.OnCreateContextMenuListener, AdapterView.OnItemClickListener {
	private ConnectionStore hostStore;
	private int hostCount;
	private static Resources resources;

	public void onCreate(Bundle savedInstanceState) {
		ActivityHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		resources = getResources();

		hostStore = new ConnectionStore(ActivityHelper.prefs, ActivityHelper.prefs);

 		ListView lv = getListView();
 		lv.setItemsCanFocus(false);
 		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
 		lv.setOnItemClickListener(this);
 		lv.setOnCreateContextMenuListener(this);
 		if (savedInstanceState == null) {
 			if (getIntent().getBooleanExtra("addHost", false)) {
 				// add a new host
 				hostCount = hostStore.getHostCount();
 				// Position hostCount is one past the last stored host, so editHost starts a new
 				// host with default settings.
 				editHost(hostCount);
 			}
 			else {
 				refreshList();
 			}
 		}
 		else {
 			// activity is being re-created
 			refreshList();
 		}
	}

	/** Updates the list of hosts. */
	private void refreshList() {
 		hostCount = hostStore.getHostCount();
		// The label is appended as the last item, so the list holds hostCount + 1 entries and the
		// last position always means "add new".
		String[] hostNames = hostStore.getHostNames(resources.getString(R.string.add_new_connection));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, hostNames));
	}

	/** Starts Activity to add or edit host settings.
	 * @param id Position of the host in the list; a position past the last
	 * existing host starts editing a new host with default settings.
	 */
	private void editHost(int id) {
		String[] defaultHost = new String[22];
		for (int param = 0; param < defaultHost.length; param++) {
			defaultHost[param] = "";
		}
		// The default name counts from the current number of hosts; with two stored hosts the new
		// one is named "host_2".
		defaultHost[0] = "host_" + Long.toString(hostCount);
		defaultHost[2] = "9091";
		defaultHost[5] = "30";
		defaultHost[9] = "21";
		defaultHost[10] = "anonymous";
		String[] editedHost = (id < hostCount) ? hostStore.getHostFields(id) : defaultHost;
		Intent hostIntent = new Intent(this, HostSettingsActivity.class);
		hostIntent.putExtra("host_", editedHost);
		// The request code is position + 1, so it is always at least 1; onActivityResult subtracts
		// 1 to get the position back.
		startActivityForResult(hostIntent, id + 1);
	}

	/** Handles a click on a list item.
	 * @param position Position in the list, 0 for the first item.
	 */
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		editHost(position);
	}

	/** Handles a child's exit.
	 * @param requestCode position of the host in the list + 1.
	 * @param resultCode IDs of the operations.
	 * @param data Host settings (only if resultCode == RESULT_OK).
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int hostId = requestCode - 1; 		// position of the host in the list
		// Any other result code, such as RESULT_CANCELED, leaves the store unchanged and only
		// refreshes the list.
		if (requestCode > 0) {
			switch (resultCode) {
			case RESULT_OK:
				String[] editedHost = data.getStringArrayExtra("host_");
				hostStore.saveHost(hostId, editedHost);
				break;
				
			// Result code 1 is set by the Remove confirmation in HostSettingsActivity.
			case RESULT_FIRST_USER:
				// host removed
				hostStore.removeHost(hostId);
				break;
			}
			refreshList();
		}
	}

	/** Adds a popup menu to a host item. */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		ListView lv = (ListView) view;
		// ArrayAdapter reports the position as the item id, so this is the list position. It is
		// passed on as the menu group id.
		int selected = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
		// No menu is offered on the trailing "add new connection" item.
		if (selected < lv.getCount() - 1) {
			menu.add(selected, 1, 0, resources.getString(R.string.change));
			menu.add(selected, 2, 0, resources.getString(R.string.remove));
		}
	}

	/** Handles selection of a popup menu item.
	 * @param item A popup menu item.
	 */

	public boolean onContextItemSelected(MenuItem item) {
		// The group id carries the host position set in onCreateContextMenu.
		final int hostId = item.getGroupId();
		switch (item.getItemId()) {

		case 1:
			editHost(hostId);
			break;
			
		case 2:
			AlertDialog.Builder toRemove = ActivityHelper.createDialogBuilder(this);
			toRemove.setTitle(resources.getString(R.string.confirmation));
			String[] h = hostStore.getHostFields(hostId);
			String question = resources.getString(R.string.are_you_sure_to_remove) + h[0] + "?";
			toRemove.setMessage(question);
			toRemove.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public final void onClick(DialogInterface dialog, int whichButton) {
					hostStore.removeHost(hostId);
					refreshList();
				}
			});
			toRemove.setNegativeButton(android.R.string.cancel, null);
			toRemove.show();
			break;
		}

		return true;
	}
}
