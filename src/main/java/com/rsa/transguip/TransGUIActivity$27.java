package com.rsa.transguip;

import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

final class TransGUIActivity$27 implements DialogInterface.OnClickListener {
    final /* synthetic */ TransGUIActivity this$0;
    private final /* synthetic */ AutoCompleteTextView val$input;

    TransGUIActivity$27(TransGUIActivity transGUIActivity, AutoCompleteTextView autoCompleteTextView) {
        this.this$0 = transGUIActivity;
        this.val$input = autoCompleteTextView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The label is stored and added to labelList before RPC 15 runs for the torrent in
        // addedId.
        this.this$0.newLabel = this.val$input.getText().toString();
        this.this$0.labelList.add(this.this$0.newLabel);
        this.this$0.new RpcTask().execute(new Integer[][]{new Integer[]{15, TransGUIActivity.addedId}});
    }
}
