package com.brinero.sharedpos.modules.omlatransactions.views;

import android.app.ProgressDialog;
import android.widget.TextView;

/**
 * Holds the three views and the dialog until run() hands them to owner.onTransactionFinished. All
 * fields are final, so the views and dialog are the ones present when this runnable was built.
 */
public final class TransactionProgressRunnable implements Runnable {
    public final omlatransactions owner;
    public final TextView firstView;
    public final TextView secondView;
    public final TextView thirdView;
    public final ProgressDialog dialog;

    public TransactionProgressRunnable(omlatransactions owner,
                                TextView firstView,
                                TextView secondView,
                                TextView thirdView,
                                ProgressDialog dialog) {
        this.owner = owner;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        owner.onTransactionFinished(firstView, secondView, thirdView, dialog);
    }
}
