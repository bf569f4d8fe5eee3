package com.brinero.sharedpos.modules.omlatransactions.views;

import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brinero.sharedpos.modules.omlatransactions.models.omlatransaction;

/**
 * Forwards the captured transaction, input, balance, dialog and three radio buttons to
 * owner.onGoPay when the task completes. The radio buttons are references, so their checked state
 * can be read as it is at completion, not at construction.
 */
public final class GoPayListener implements OnCompleteListener {
    public final omlatransactions owner;
    public final omlatransaction transaction;
    public final EditText input;
    public final String balance;
    public final ProgressDialog dialog;
    public final RadioButton box;
    public final RadioButton pos;
    public final RadioButton bank;

    public GoPayListener(omlatransactions owner,
                  omlatransaction transaction,
                  EditText input,
                  String balance,
                  ProgressDialog dialog,
                  RadioButton box,
                  RadioButton pos,
                  RadioButton bank) {
        this.owner = owner;
        this.transaction = transaction;
        this.input = input;
        this.balance = balance;
        this.dialog = dialog;
        this.box = box;
        this.pos = pos;
        this.bank = bank;
    }

    @Override
    public void onComplete(Task task) {
        owner.onGoPay(transaction, input, balance, dialog, box, pos, bank, task);
    }
}
