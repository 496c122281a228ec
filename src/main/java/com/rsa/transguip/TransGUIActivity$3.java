package com.rsa.transguip;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

final class TransGUIActivity$3 implements DialogInterface.OnClickListener {
    final /* synthetic */ TransGUIActivity this$0;
    private final /* synthetic */ CheckBox val$skipConfirmBox;
    private final /* synthetic */ CheckBox val$askAgainBox;
    private final /* synthetic */ CheckBox val$autostart;
    private final /* synthetic */ AutoCompleteTextView val$dir;

    TransGUIActivity$3(TransGUIActivity transGUIActivity, CheckBox checkBox, AutoCompleteTextView autoCompleteTextView, CheckBox checkBox2, CheckBox checkBox3) {
        this.this$0 = transGUIActivity;
        this.val$autostart = checkBox;
        this.val$dir = autoCompleteTextView;
        this.val$skipConfirmBox = checkBox2;
        this.val$askAgainBox = checkBox3;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // All dialog choices are copied onto the activity before runRpc(4), because the add
        // request and its reply read these fields.
        this.this$0.keepOpen = this.val$autostart.isChecked();
        this.this$0.dirInput = this.val$dir.getText().toString();
        this.this$0.dirHistory.add(this.this$0.dirInput);
        this.this$0.skipConfirm = this.val$skipConfirmBox.isChecked();
        this.this$0.askAgain = this.val$askAgainBox.isChecked();
        // Skipping confirmation always turns altEnabled off; otherwise altEnabled follows the
        // ask-again box.
        if (this.this$0.skipConfirm) {
            this.this$0.altEnabled = false;
        } else {
            this.this$0.altEnabled = this.this$0.askAgain;
        }
        // Settings slots 20 and 21 hold the inverted flags: "true" means confirm or ask. The array
        // from load must have at least 22 entries.
        String[] setDir = this.this$0.settingsStore.load(this.this$0.settingsKey);
        String[] strArr = setDir;
        strArr[20] = Boolean.toString(!this.this$0.skipConfirm);
        strArr = setDir;
        strArr[21] = Boolean.toString(!this.this$0.askAgain);
        this.this$0.settingsStore.save(this.this$0.settingsKey, setDir);
        this.this$0.runRpc(4);
    }
}
