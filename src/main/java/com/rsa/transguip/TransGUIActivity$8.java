package com.rsa.transguip;

import android.app.Dialog;
import android.view.View;

final class TransGUIActivity$8 implements View.OnClickListener {
    final /* synthetic */ TransGUIActivity this$0;
    private final /* synthetic */ Dialog val$dialog;

    TransGUIActivity$8(TransGUIActivity transGUIActivity, Dialog dialog) {
        this.this$0 = transGUIActivity;
        this.val$dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Closing with this button runs RPC 14, the same as cancelling the dialog.
        this.this$0.runRpc(14);
        this.val$dialog.dismiss();
    }
}
