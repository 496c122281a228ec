package com.rsa.transguip;

import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;

import com.rsa.transguip.model.Torrent;

final class TransGUIActivity$2 implements CompoundButton.OnCheckedChangeListener {
    final /* synthetic */ TransGUIActivity this$0;
    private final /* synthetic */ AutoCompleteTextView val$dir;

    TransGUIActivity$2(TransGUIActivity transGUIActivity, AutoCompleteTextView autoCompleteTextView) {
        this.this$0 = transGUIActivity;
        this.val$dir = autoCompleteTextView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked) {
        // While the default-directory box is checked the path field is locked and shows the
        // server's download directory.
        this.val$dir.setEnabled(!isChecked);
        // The text is left unchanged when no download directory has been received yet.
        if (isChecked && Torrent.download_dir != null) {
            this.val$dir.setText(Torrent.download_dir);
        }
    }
}
