package com.rsa.transguip;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

final class TransGUIActivity$4 implements AdapterView.OnItemClickListener {
    final /* synthetic */ TransGUIActivity this$0;
    private final /* synthetic */ TextView val$folderSelectView;
    private final /* synthetic */ TextView val$lengthSelectView;
    private final /* synthetic */ ListView val$listView;

    TransGUIActivity$4(TransGUIActivity transGUIActivity, ListView listView, TextView textView, TextView textView2) {
        this.this$0 = transGUIActivity;
        this.val$listView = listView;
        this.val$folderSelectView = textView;
        this.val$lengthSelectView = textView2;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Any tap on a row recomputes the selection summary views from the list's current checked
        // state.
        TransGUIActivity.updateFolderSelectView(this.this$0, this.val$listView, this.val$folderSelectView, this.val$lengthSelectView);
    }
}
