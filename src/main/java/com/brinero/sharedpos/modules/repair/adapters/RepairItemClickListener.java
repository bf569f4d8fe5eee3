package com.brinero.sharedpos.modules.repair.adapters;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brinero.sharedpos.modules.sales.dbservice.DataBaseHelper;

/**
 * Binds one row's position and its dialog widgets to a click. The position is stored when the
 * listener is created and is not re-read at click time.
 */
public final class RepairItemClickListener implements View.OnClickListener {
    public final repairAdapter adapter;
    public final int position;
    public final String text;
    public final EditText input;
    public final EditText input1;
    public final RadioButton radio;
    public final TextView view;
    public final DataBaseHelper helper;
    public final Dialog dialog;

    public RepairItemClickListener(repairAdapter adapter,
                            int position,
                            String text,
                            EditText input,
                            EditText input1,
                            RadioButton radio,
                            TextView view,
                            DataBaseHelper helper,
                            Dialog dialog) {
        this.adapter = adapter;
        this.position = position;
        this.text = text;
        this.input = input;
        this.input1 = input1;
        this.radio = radio;
        this.view = view;
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        adapter.onItemClick(position, text, input, input1, radio, this.view, helper, dialog, view);
    }
}
