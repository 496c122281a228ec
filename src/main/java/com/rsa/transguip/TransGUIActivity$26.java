package com.rsa.transguip;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

final class TransGUIActivity$26 implements DialogInterface.OnClickListener {
	final /* synthetic */TransGUIActivity this$0;
	private final /* synthetic */int val$id;
	private final /* synthetic */EditText val$input;
	private final /* synthetic */CheckBox val$repeat;

	TransGUIActivity$26(TransGUIActivity transGUIActivity, EditText editText,
			CheckBox checkBox, int i) {
		this.this$0 = transGUIActivity;
		this.val$input = editText;
		this.val$repeat = checkBox;
		this.val$id = i;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// The trimmed directory is stored on the activity before runRpc(5), which reads dirInput.
		this.this$0.dirInput = this.val$input.getText().toString().trim();
		// The repeat checkbox is passed as the third argument, 1 when checked and 0 otherwise.
		this.this$0.runRpc(5, this.val$id,
				this.val$repeat.isChecked() ? 1 : 0);
	}
}
