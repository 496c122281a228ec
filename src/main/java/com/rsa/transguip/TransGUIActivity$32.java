package com.rsa.transguip;

import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

final class TransGUIActivity$32 implements ChooserListener {
    final /* synthetic */ TransGUIActivity this$0;
    private final /* synthetic */ CheckBox val$cb;
    private final /* synthetic */ AutoCompleteTextView val$input;

    TransGUIActivity$32(TransGUIActivity transGUIActivity, AutoCompleteTextView autoCompleteTextView, CheckBox checkBox) {
        this.this$0 = transGUIActivity;
        this.val$input = autoCompleteTextView;
        this.val$cb = checkBox;
    }

    @Override
    public final void onChoose(String the_path) {
        this.val$input.setText(the_path);
        // Choosing an explicit path unchecks the default-directory box, which in turn unlocks the
        // path field.
        this.val$cb.setChecked(false);
    }

    @Override
    public final void onChooseCancel(String the_path) {
    }
}
