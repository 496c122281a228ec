package com.rsa.transguip;

import android.widget.EditText;

/**
 * Puts the path chosen in the file dialog into the directory field; cancelling leaves the field
 * untouched.
 */
final class TransGUIActivity$24 implements ChooserListener {
	final /* synthetic */TransGUIActivity this$0;
	private final /* synthetic */EditText val$dir;

	TransGUIActivity$24(TransGUIActivity transGUIActivity, EditText editText) {
		this.this$0 = transGUIActivity;
		this.val$dir = editText;
	}

	@Override
	public final void onChooseCancel(String the_path) {
	}

	@Override
	public final void onChoose(String the_path) {
		this.val$dir.setText(the_path);
	}
}
