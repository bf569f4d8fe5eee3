package com.brinero.sharedpos.modules.sales.views;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicReference;

public final class AfterCashClickListener implements View.OnClickListener {
    public final sales owner;
    public final Spinner spinner;
    public final EditText input;
    /**
     * The two doubles are fixed at construction, but this shared holder is not: onAfterCash sees
     * whatever it holds at click time. It is a raw type, so its content is unchecked here.
     */
    public final AtomicReference reference;
    public final TextView view;
    public final Dialog dialog;
    public final double amount;
    public final double amount1;

    public AfterCashClickListener(sales owner,
                           Spinner spinner,
                           EditText input,
                           AtomicReference reference,
                           TextView view,
                           Dialog dialog,
                           double amount,
                           double amount1) {
        this.owner = owner;
        this.spinner = spinner;
        this.input = input;
        this.reference = reference;
        this.view = view;
        this.dialog = dialog;
        this.amount = amount;
        this.amount1 = amount1;
    }

    @Override
    public void onClick(View view) {
        // this.view is the captured TextView, and the bare view is the clicked one, passed last.
        owner.onAfterCash(spinner, input, reference, this.view, dialog, amount, amount1, view);
    }
}
