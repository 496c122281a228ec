package com.rsa.transguip;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

final class TransGUIActivity$25 implements View.OnClickListener {
	final /* synthetic */TransGUIActivity this$0;
	private final /* synthetic */Context val$context;
	private final /* synthetic */boolean val$dir_choosing;
	private final /* synthetic */EditText val$editDir;
	private final /* synthetic */ChooserListener val$pros;

	TransGUIActivity$25(TransGUIActivity transGUIActivity, Context context,
			boolean z, EditText editText, ChooserListener chooserListener) {
		this.this$0 = transGUIActivity;
		this.val$context = context;
		this.val$dir_choosing = z;
		this.val$editDir = editText;
		this.val$pros = chooserListener;
	}

	@Override
	public final void onClick(View v) {
		// The dialog starts at the trimmed text of the field, so a typed path becomes the starting
		// directory.
		FileDialog fd = new FileDialog(this.val$context, this.val$dir_choosing,
				true, this.val$editDir.getText().toString().trim());
		// The chooser listener is attached before show, so a choice made in the dialog reaches the
		// field.
		fd.setChooserListener(this.val$pros);
		fd.show();
	}
}
