package com.brinero.sharedpos.modules.omlatransactions.views;

import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brinero.sharedpos.modules.omla.models.omla;

/**
 * Keeps the inputs for owner.onAfterCheck until the task completes. The amount, id and date are
 * fixed at construction. The EditText is a live reference, so its content is read as it stands at
 * completion.
 */
public final class AfterCheckListener implements OnCompleteListener {
    public final omlatransactions owner;
    public final omla omlaItem;
    public final String id;
    public final String date;
    public final EditText input;
    public final double amount;
    /**
     * These are boxed Booleans, passed through unchanged, so a null given to the constructor
     * reaches onAfterCheck as null.
     */
    public final Boolean box;
    public final Boolean pos;
    public final Boolean bank;

    public AfterCheckListener(omlatransactions owner,
                       omla omlaItem,
                       String id,
                       String date,
                       EditText input,
                       double amount,
                       Boolean box,
                       Boolean pos,
                       Boolean bank) {
        this.owner = owner;
        this.omlaItem = omlaItem;
        this.id = id;
        this.date = date;
        this.input = input;
        this.amount = amount;
        this.box = box;
        this.pos = pos;
        this.bank = bank;
    }

    @Override
    public void onComplete(Task task) {
        owner.onAfterCheck(omlaItem, id, date, input, amount, box, pos, bank, task);
    }
}
