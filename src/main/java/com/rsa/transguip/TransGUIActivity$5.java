package com.rsa.transguip;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

final class TransGUIActivity$5 implements View.OnClickListener {
    final /* synthetic */ TransGUIActivity this$0;
    private final /* synthetic */ TextView val$folderSelectView;
    private final /* synthetic */ TextView val$lengthSelectView;
    private final /* synthetic */ ListView val$listView;

    TransGUIActivity$5(TransGUIActivity transGUIActivity, ListView listView, TextView textView, TextView textView2) {
        this.this$0 = transGUIActivity;
        this.val$listView = listView;
        this.val$folderSelectView = textView;
        this.val$lengthSelectView = textView2;
    }

    @Override
    public final void onClick(View v) {
        // Checks every row, then refreshes the summary once rather than once per row.
        for (int i = 0; i < this.val$listView.getCount(); i++) {
            this.val$listView.setItemChecked(i, true);
        }
        TransGUIActivity.updateFolderSelectView(this.this$0, this.val$listView, this.val$folderSelectView, this.val$lengthSelectView);
    }
}
