package com.rsa.transguip;

import android.content.Context;
import android.view.View;

final class TransGUIActivity$33 implements View.OnClickListener {
    final /* synthetic */ TransGUIActivity this$0;
    private final /* synthetic */ Context val$context;
    private final /* synthetic */ boolean val$dir_choosing;
    private final /* synthetic */ ChooserListener val$pros;

    TransGUIActivity$33(TransGUIActivity transGUIActivity, Context context, boolean z, ChooserListener chooserListener) {
        this.this$0 = transGUIActivity;
        this.val$context = context;
        this.val$dir_choosing = z;
        this.val$pros = chooserListener;
    }

    @Override
    public final void onClick(View v) {
        // Unlike the directory-field button, this dialog opens with a null start path.
        FileDialog fd = new FileDialog(this.val$context, this.val$dir_choosing, true, null);
        fd.setChooserListener(this.val$pros);
        fd.show();
    }
}
