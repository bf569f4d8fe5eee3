package com.brinero.sharedpos.modules.repair.views;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * Passes the repair's date, name and notes boxes, done button and dialog to owner.onNewRepair on
 * click, with the clicked view last. The EditTexts are live references, so their current text is
 * readable then.
 */
public final class NewRepairClickListener implements View.OnClickListener {
    public final customerRepair owner;
    public final String date;
    public final EditText name;
    public final EditText notes;
    public final RadioButton done;
    public final Dialog dialog;

    public NewRepairClickListener(customerRepair owner,
                           String date,
                           EditText name,
                           EditText notes,
                           RadioButton done,
                           Dialog dialog) {
        this.owner = owner;
        this.date = date;
        this.name = name;
        this.notes = notes;
        this.done = done;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        owner.onNewRepair(date, name, notes, done, dialog, view);
    }
}
