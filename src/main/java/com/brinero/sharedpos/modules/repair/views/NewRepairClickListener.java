package com.brinero.sharedpos.modules.repair.views;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Passes the captured text, inputs, radio button and dialog to owner.onNewRepair on click, with
 * the clicked view last. The EditTexts are live references, so their current text is readable
 * then.
 */
public final class NewRepairClickListener implements View.OnClickListener {
    public final customerRepair owner;
    public final String text;
    public final EditText input;
    public final EditText input1;
    public final RadioButton radio;
    public final Dialog dialog;

    public NewRepairClickListener(customerRepair owner,
                           String text,
                           EditText input,
                           EditText input1,
                           RadioButton radio,
                           Dialog dialog) {
        this.owner = owner;
        this.text = text;
        this.input = input;
        this.input1 = input1;
        this.radio = radio;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.onNewRepair(text, input, input1, radio, dialog, view);
    }
}
