package com.rsa.transguip;

import android.content.DialogInterface;

final class TransGUIActivity$9 implements DialogInterface.OnCancelListener {
    final /* synthetic */ TransGUIActivity this$0;

    TransGUIActivity$9(TransGUIActivity transGUIActivity) {
        this.this$0 = transGUIActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Back-key or outside-touch cancel sends RPC 14, the same as the button.
        this.this$0.runRpc(14);
    }
}
