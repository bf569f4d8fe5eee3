/*
 * Carries the payment dialog's widgets and the sale's totals to owner.onAfterCash when the view it
 * is attached to is clicked. The spinner, input, remaining view, dialog and kind holder are
 * references, so their state is read at click time. The two totals are doubles copied at
 * construction and stay as they were when the listener was built.
 */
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
    /** The payment kind, kept up to date by the dialog's radio group and read at click time. */
    public final AtomicReference<String> kind;
    public final TextView remaining;
    public final Dialog dialog;
    /**
     * This is captured by value, so if the totals are recomputed after construction, these keep
     * the old numbers.
     */
    public final double total;
    public final double afterdiscount;

    public AfterCashClickListener(sales owner,
                           Spinner spinner,
                           EditText input,
                           AtomicReference<String> kind,
                           TextView remaining,
                           Dialog dialog,
                           double total,
                           double afterdiscount) {
        this.owner = owner;
        this.spinner = spinner;
        this.input = input;
        this.kind = kind;
        this.remaining = remaining;
        this.dialog = dialog;
        this.total = total;
        this.afterdiscount = afterdiscount;
    }

    @Override
    public void onClick(View view) {
        owner.onAfterCash(spinner, input, kind, remaining, dialog, total, afterdiscount, view);
    }
}
