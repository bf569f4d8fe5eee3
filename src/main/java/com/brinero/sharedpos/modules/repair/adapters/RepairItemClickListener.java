/*
 * Binds one repair row's data and its dialog widgets to a click, then forwards them to
 * adapter.onItemClick with the clicked view appended. The adapter, helper, dialog and widgets are
 * shared references that the callee sees in their current state. The position and id are copied in
 * when the listener is built.
 */
package com.brinero.sharedpos.modules.repair.adapters;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

public final class RepairItemClickListener implements View.OnClickListener {
    public final repairAdapter adapter;
    /**
     * This is fixed at construction, so if the adapter's list changes before the click, it still
     * carries the old index.
     */
    public final int position;
    public final String id;
    public final EditText name;
    public final EditText notes;
    public final RadioButton done;
    public final TextView state;
    public final DataBaseHelper helper;
    public final Dialog dialog;

    public RepairItemClickListener(repairAdapter adapter,
                            int position,
                            String id,
                            EditText name,
                            EditText notes,
                            RadioButton done,
                            TextView state,
                            DataBaseHelper helper,
                            Dialog dialog) {
        this.adapter = adapter;
        this.position = position;
        this.id = id;
        this.name = name;
        this.notes = notes;
        this.done = done;
        this.state = state;
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        adapter.onItemClick(position, id, name, notes, done, state, helper, dialog, view);
    }
}
