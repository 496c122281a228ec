package com.rsa.transguip;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Layout that handles Open Dialog. */
class OpenDialogLayout extends LinearLayout {
	private Context context;
	private boolean remote;
	private boolean selectable;
	/**
	 * Caller-given start path. Null or empty falls back to the path last saved for this mode.
	 */
	private String initialPath = null;

	/** Settings for the host the layout is shown for. */
	private String[] settings = null;

	/** TextView to display the current path. */
	private TextView pathView = null;
    	/**
    	 * Null until something is chosen. Set to "" when a directory is chosen in the list and to
    	 * the selection when an item is opened.
    	 */
    	private String selectedPath = null;

	/** Displays files and directories for the current path. */ 
	private FileList fileList = null;

	/** Sets path in pathView when file/directory selected in the fileList. */
	private ChooserListener fileListListener = new ChooserListener() {
		public final void onChoose(String path) {
			// Entries in settings[12..15] have the form "a=b", where a is the path inside the list
			// and b the displayed and stored path. For example, with "/data=/srv/jail/data",
			// "/data/x" is shown as "/srv/jail/data/x".
			if (remote) {
				// When server works under chroot jail, add chroot path
				String cwd = remapPath(path, 0, 1);
				pathView.setText(cwd);
			}
			else {
				pathView.setText(path);
			}
			selectedPath = "";
		}

		public final void onChooseCancel(String path) {
			pathView.setText(context.getResources().getString(R.string.error) + ": " + path);
		}
	};

    	/* Saves selected path in settings, and passes it to external selectionCallback. */
    	private OpenListener internalSelectionListener = new OpenListener() {
        	public final void onOpen(String directory, String file) {
			// The list gives the list-side directory; callers and the slots get the b side.
			if (remote) directory = remapPath(directory, 0, 1);
			// save selection
			selectedPath = file;

			if (selectionCallback != null) {
				// pass the selection to an external listener 
				selectionCallback.onOpen(directory, file);
			}
			// The slot depends on mode: remote selectable 19, remote 17, local selectable 18,
			// local 16. init reads the same slots.
			if (remote) {
			    if (selectable) {
				settings[19] = directory;
			    }
			    else {
				settings[17] = directory;
			    }
			}
			else {
			    if (selectable) {
				settings[18] = directory;
			    }
			    else {
				settings[16] = directory;
			    }
			}
			SharedPreferences prefs = context.getSharedPreferences(context.getResources().
				     						getString(R.string.prefs_file), Context.MODE_PRIVATE);
			ConnectionStore hostStore = new ConnectionStore(prefs, null);
			// Writes the whole settings array back to the active host. "activeHost" falls back to
			// host 0.
			hostStore.saveHost(prefs.getInt("activeHost", 0), settings);
        	}
    	};

	/** An external OpenListener, which will be invoked if it is not null. */
	private OpenListener selectionCallback = null;

	/** An external ChooserListener, which will be invoked if it is not null. */
	private ChooserListener pathCallback = null;

	/** Takes approved path from the pathView and invokes an external ChooserListener.
	*/
	private OnClickListener okClickListener = new OnClickListener() {
		public final void onClick(View v) {
			// The text is the displayed path, already remapped for remote hosts, so the stored
			// value uses the b side. init maps it back.
			String path = getPath();
			if (pathCallback != null) {
				pathCallback.onChoose(path);
			}
			if (remote) {
			    if (selectable) {
				settings[19] = path;
			    }
			    else {
				settings[17] = path;
			    }
			}
			else {
			    if (selectable) {
				settings[18] = path;
			    }
			    else {
				settings[16] = path;
			    }
			}
			SharedPreferences prefs = context.getSharedPreferences(context.getResources().
				     						getString(R.string.prefs_file), Context.MODE_PRIVATE);
			ConnectionStore hostStore = new ConnectionStore(prefs, null);
			hostStore.saveHost(prefs.getInt("activeHost", 0), settings);
		}
	};


	/** Invokes an external ChooserListener with a null path if it is not null.
	 * */
	private OnClickListener cancelClickListener = new OnClickListener() {
		public final void onClick(View v) {
			if (pathCallback != null) {
				// A null path tells the callback the dialog was cancelled.
				pathCallback.onChoose(null);
			}
		}
	};


	/** Default constructor, used for LayoutInflater. */
    	public OpenDialogLayout(Context context, AttributeSet attrs) {
        	super(context, attrs);
		// Inflation leaves remote and selectable false and initialPath null, so the layout browses
		// the local device.
		init(context);
    	}

	/** Intended for use when the view is not inflated. */
	public OpenDialogLayout(Context context, boolean remote, boolean selectable, String path) {
		super(context);
		this.remote = remote;
		this.selectable = selectable;
		this.initialPath = path;
		init(context);
	}

	/** Sets up layout only height varies. */
	private static void setWrapHeightLayout(View view) {
		// Weight 0: the view keeps its own height and takes no spare space.
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
	}


	/** Sets up layout to fill all the surrounding area. */
	private static void setFillLayout(View view) {
		// Weight 1: the view takes the remaining space in the parent.
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
	}

	/** Sets up (and if necessary, creates) all the layout members. */
	private void init(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		setFillLayout(this);

		SharedPreferences prefs = context.getSharedPreferences(context.getResources().
			     						getString(R.string.prefs_file), Context.MODE_PRIVATE);
		// Loaded once here. Later saves write this copy back, so changes made elsewhere to the
		// same host meanwhile are overwritten.
		settings = new ConnectionStore(prefs, null).getHostFields(prefs.getInt("activeHost", 0));

		String path = initialPath;
		// Falls back to the saved path for this mode, or else to "/" for remote and the external
		// storage root for local.
		if (path == null || path.length() == 0) {
			// Default initial path, used when no initial path specified
			if (remote) {
				path = "/";
				if (this.selectable) {
					if (settings[19].length() > 0) path = settings[19];
				}
				else {
					if (settings[17].length() > 0) path = settings[17];
				}
			}
			else {
				path = Environment.getExternalStorageDirectory().toString() + "/";
				if (this.selectable) {
					if (settings[18].length() > 0) path = settings[18];
				}
				else {
					if (settings[16].length() > 0) path = settings[16];
				}
			}
		}

		// When server works under chroot jail, strip chroot path
		String cwd = remote ? remapPath(path, 1, 0) : path;

    		// Path panel
    		this.pathView = new TextView(context);
    		// pathView shows the remapped path, as after a choice in the list.
    		setWrapHeightLayout(pathView);
    		pathView.setText(remote ? remapPath(cwd, 0, 1) : cwd);

		// File list
		this.fileList = new FileList(context, settings, remote, selectable);
		setFillLayout(fileList);
		fileList.setChooserListener(fileListListener);
        	fileList.setOpenListener(internalSelectionListener);
		fileList.setPath(cwd); 		// display the path and files
		fileList.setFocusable(true);

		// OK and Cancel buttons
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		setWrapHeightLayout(buttons);
		// Only a selectable dialog gets OK. Otherwise a choice is made by opening an item.
		if (this.selectable) {
			Button okBtn = new Button(context);
			setFillLayout(okBtn);
			okBtn.setText(android.R.string.ok);
			okBtn.setOnClickListener(okClickListener);
			buttons.addView(okBtn);
		}
		Button cancelBtn = new Button(context);
		setFillLayout(cancelBtn);
		cancelBtn.setText(android.R.string.cancel);
		cancelBtn.setOnClickListener(cancelClickListener);
		buttons.addView(cancelBtn);

		// Arrange all the children in the desired order
		addView(pathView);
		addView(fileList);
		addView(buttons);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

    	/** Retrieves the current path. */
    	public final String getPath() {
        	return pathView.getText().toString();
    	}

    	/** Retrieves the selected path from the Select Dialog. */
    	public final String getSelectedPath() {
        	return selectedPath;
	}

	/** Replaces the path prefix by the first matching "a=b" path mapping of the host settings. */
	private String remapPath(String path, int oldKey, int newKey) {
		// Checks the four mappings settings[12] to settings[15], and the first match wins.
		// Matching is by plain string prefix. An entry such as "a=" splits to one part and is
		// skipped.
		for(int i = 0; i < 4; ++i) {
			String[] split = settings[12 + i].split("=");
			if (split.length >= 2 && path.startsWith(split[oldKey])) {
				path = split[newKey] + path.substring(split[oldKey].length());
				break;
			}
		}
		return path;
	}

    	/** Sets the external callback to be invoked when a file/directory is selected. */
    	public final void setSelectionCallback(OpenListener l) {
		selectionCallback = l;
    	}

    	/** Sets the external callback to be invoked when the OK or Cancel button is pressed. */
    	public final void setPathCallback(ChooserListener l) {
		pathCallback = l;
    	}
}
