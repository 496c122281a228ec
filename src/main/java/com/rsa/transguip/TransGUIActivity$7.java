package com.rsa.transguip;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

final class TransGUIActivity$7 implements View.OnClickListener {
    final /* synthetic */ TransGUIActivity this$0;
    private final /* synthetic */ Dialog val$dialog;
    private final /* synthetic */ ListView val$listView;

    TransGUIActivity$7(TransGUIActivity transGUIActivity, ListView listView, Dialog dialog) {
        this.this$0 = transGUIActivity;
        this.val$listView = listView;
        this.val$dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.this$0.selectedIds = this.val$listView.getCheckItemIds();
        // Fewer checked ids than files sends the selection (12); if all are checked, ask-again
        // runs 13, otherwise the list refreshes with a done toast.
        if (this.this$0.selectedIds.length < this.this$0.fileLengths.length) {
            this.this$0.runRpc(12);
        } else if (this.this$0.askAgain) {
            this.this$0.runRpc(13);
        } else {
            this.this$0.helper.showDoneToast();
            this.this$0.runRpc(2);
        }
        this.val$dialog.dismiss();
    }
}
