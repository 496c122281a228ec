package com.rsa.transguip;

import android.app.Dialog;
import android.content.Context;

/** Dialog in the app's theme that browses the device's files or the daemon host's files over FTP. */
final class FileDialog extends Dialog {
	private OpenListener listener = null;

	public FileDialog(Context context, boolean remote, boolean selectable, String path) {
		super(context, ActivityHelper.themeLight ? R.style.Dialog_Light : R.style.Dialog_Dark);
		OpenDialogLayout layout = new OpenDialogLayout(getContext(), remote, selectable, path);
		// An opened file is handed on and closes the dialog.
		layout.setSelectionCallback(new OpenListener() {
			public final void onOpen(String directory, String file) {
				if (listener != null) listener.onOpen(directory, file);
				dismiss();
			}
		});
		// OK passes the approved directory, Cancel passes null; both close the dialog.
		layout.setPathCallback(new ChooserListener() {
			public final void onChoose(String path) {
				if (path != null && listener != null) listener.onOpen(path, "");
				dismiss();
			}

			public final void onChooseCancel(String path) {
			}
		});
		setContentView(layout);
	}

	public final void setListener(OpenListener l) {
		listener = l;
	}
}
