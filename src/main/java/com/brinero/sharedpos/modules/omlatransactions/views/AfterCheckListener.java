package com.brinero.sharedpos.modules.omlatransactions.views;

import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brinero.sharedpos.modules.omla.models.omla;

/**
 * Keeps the inputs for owner.onAfterCheck until the task completes. The amount and texts are fixed
 * at construction. The EditText is a live reference, so its content is read as it stands at
 * completion.
 */
public final class AfterCheckListener implements OnCompleteListener {
    public final omlatransactions owner;
    public final omla omlaItem;
    public final String firstText;
    public final String secondText;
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
                       String firstText,
                       String secondText,
                       EditText input,
                       double amount,
                       Boolean box,
                       Boolean pos,
                       Boolean bank) {
        this.owner = owner;
        this.omlaItem = omlaItem;
        this.firstText = firstText;
        this.secondText = secondText;
        this.input = input;
        this.amount = amount;
        this.box = box;
        this.pos = pos;
        this.bank = bank;
    }

    @Override
    public void onComplete(Task task) {
        owner.onAfterCheck(omlaItem, firstText, secondText, input, amount, box, pos, bank, task);
    }
}
