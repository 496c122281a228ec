/*
 * Shows the daemon's session settings as a table and lets the user change them. Each time the
 * activity starts, a session-get request runs on SessionTask, which fetches in the background and
 * routes the response in onPostExecute by the request's tag. A successful get stores the response
 * and adds one row per listed field. Tapping a row, or choosing change in its context menu, opens
 * an OptionDialogBase dialog built from that stored response. A confirmed value is sent as
 * session-set, and on success the session is fetched again without the progress window.
 */
package com.rsa.transguip;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.rsa.transguip.model.ArgumentsReq;
import com.rsa.transguip.model.ArgumentsResp;
import com.rsa.transguip.model.Request;
import com.rsa.transguip.model.Response;

public class TransmissionOptionsActivity extends Activity implements View.OnClickListener {
	private ActivityHelper uiHelper;
	private ProgressDialog progressDialog;
	private Response response;
	/**
	 * Static, and assigned in onCreate before any code that reads it.
	 */
	private static Resources resources;
	private int rowColor;
	/**
	 * The tags are echoed back in response.tag and pick the branch in onPostExecute.
	 */
	private final int TAG_GET_SESSION = 0;
	private final int TAG_SET_SESSION = 9;
	
	static boolean[] selectedDays = new boolean[Response.Days.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		resources = getResources();
		uiHelper = new ActivityHelper(this, resources);
		setContentView(R.layout.transmission_options);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Fetches on every start, so the values are current whenever the screen becomes visible.
		fetchSession(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A fetch still running must not leave its progress window behind; onStart shows it again.
		showProgress(false);
	}

	private void fetchSession(boolean refresh) {
		// Passing false skips the window; the refetch after a set uses this.
		showProgress(refresh);
		Request request = new Request();
		request.method = "session-get";
		request.tag = TAG_GET_SESSION;
		new SessionTask().execute(request);
	}
	
	public final void showProgress(boolean show) {
		if (show) {
			// An existing window is reused, so repeated calls do not stack windows.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, null, resources.getString(R.string.updating));
			}
		}
		else if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	public void onClick(View view) {
		// A new dialog each time, so that it shows the option's value from the last fetch.
		removeDialog(view.getId());
		// The row's view id is used as the dialog id, which onCreateDialog treats as the field
		// index.
		showDialog(view.getId());
	}

	/*
	 * BEGIN ActionBar stuff
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the case handled in onOptionsItemSelected.
		MenuItem refreshItem = menu.add(0, 1, 0, resources.getString(
				R.string.refresh));
		refreshItem.setIcon(resources.getDrawable(R.drawable.ic_menu_refresh));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: // refresh
			fetchSession(true);
			break;
		}
		return true;
	}
	/*
	 * END ActionBar stuff
	 */

	@Override
	protected Dialog onCreateDialog(int id) {
		// Offset 0 makes the argument key equal the field index. alt_speed_time_day supplies the
		// day mask for the week-day type.
		return new ArgumentDialog(this).buildDialog(id,
				response.arguments.toString(id),
				response.arguments.alt_speed_time_day,
				ArgumentsResp.ftype, 0,
				resources.getString(R.string.change_option) + ArgumentsResp.fields[id]);
	}

	// A field is editable when its type has no flags in the high nibble
	private static boolean isEditable(int id) {
		// For example, a type of 0x21 gives 0x20 and is not editable, while 0x03 gives 0 and is.
		return (ArgumentsResp.ftype[id] & 0xf0) == 0;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		int id = view.getId();
		// The group id carries the field index through to onContextItemSelected.
		menu.add(id, 1, 0,
				resources.getString(R.string.show_description));
		if (isEditable(id))
			menu.add(id, 2, 0,
					resources.getString(R.string.change));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getGroupId();
		switch (item.getItemId()) {
		case 1: // show description
			String[] descriptions = resources.getStringArray(R.array.desc_session_arg);
			// The description and source note are joined with HTML line breaks.
			String message = descriptions[id] +
					"<BR><BR>" +
					resources.getString(R.string.information_source);
			uiHelper.showDialog(ArgumentsResp.fields[id], message, false);
			break;

		case 2: // change
			removeDialog(id);
			showDialog(id);
			break;
		}
		return true;
	}

	final private class ArgumentDialog extends OptionDialogBase {
		public ArgumentDialog(Context context) {
			super(context);
		}

		@Override
		public final void onArgumentsReady(ArgumentsReq result) {
			// Closes any open progress window before the set request starts.
			showProgress(false);
			Request request = new Request();
			request.method = "session-set";
			request.tag = TAG_SET_SESSION;
			request.arguments = result;
			new SessionTask().execute(request);
		}

		@Override
		public final void onInvalidValue() {
			uiHelper.showErrorToast(resources.getString(R.string.invalid_value));
		}

	}

	final private class SessionTask extends AsyncTask<Request, Void, Response> {
		@Override
		protected final Response doInBackground(Request... requests) {
			// A null result means the fetch failed, and the reason is read from settings.error.
			return ActivityHelper.settings.fetch(requests[0]);
		}

		@Override
		protected final void onPostExecute(Response response) {
			if (response != null) {
				// Any result other than "success" is shown as the error text.
				if (!response.result.contentEquals("success")) {
					uiHelper.showErrorToast(response.result);
					showProgress(false);
				}
				else
					switch ((int)response.tag) {
					case TAG_GET_SESSION:
						TransmissionOptionsActivity.this.response = response;
						TableLayout table = ((TableLayout)findViewById(R.id.tTransOptions));
						uiHelper.addHeaderRow(table,
								resources.getStringArray(R.array.hOptions),
								null, null, null, false);
						// XOR with 0x202020 flips the color back and forth, so rows alternate
						// between two shades.
						rowColor = ActivityHelper.getTextColor();
						for (int i = 0; i < ArgumentsResp.fields.length; i++) {
							// Fields whose high nibble is 0x20 get no row. The rest are shown,
							// styled by whether they are editable.
							if ((ArgumentsResp.ftype[i] & 0xf0) != 32) {
								boolean editable = isEditable(i);
								TableRow row = uiHelper.createRow(i, rowColor);
								rowColor = rowColor ^ 0x00202020;
								row.setOnClickListener(TransmissionOptionsActivity.this);
								row.setOnCreateContextMenuListener(TransmissionOptionsActivity.this);
								uiHelper.addStyledText(ArgumentsResp.fields[i], editable);
								uiHelper.addStyledText(response.arguments.toString(i), editable);
								table.addView(row);
							}
						}
						showProgress(false);
						break;

					case TAG_SET_SESSION:
						uiHelper.showDoneToast();
						// false skips the progress window.
						fetchSession(false);
						break;
					}
			}
			else {
				uiHelper.showErrorToast(ActivityHelper.settings.error);
				showProgress(false);
			}
		}
	}

}
