/*
 * Defers one call to owner.onTransactionFinished until something calls run. It carries three
 * TextViews and a progress dialog, computes nothing, and forwards all four in constructor order on
 * whichever thread runs it.
 */
package com.brinero.sharedpos.modules.omlatransactions.views;

import android.app.ProgressDialog;
import android.widget.TextView;

public final class TransactionProgressRunnable implements Runnable {
    public final omlatransactions owner;
    /**
     * The three views share one type, so swapping two of them at construction compiles and goes
     * unnoticed.
     */
    public final TextView purchasesView;
    public final TextView paymentsView;
    public final TextView balanceView;
    public final ProgressDialog dialog;

    public TransactionProgressRunnable(omlatransactions owner,
                                TextView purchasesView,
                                TextView paymentsView,
                                TextView balanceView,
                                ProgressDialog dialog) {
        this.owner = owner;
        this.purchasesView = purchasesView;
        this.paymentsView = paymentsView;
        this.balanceView = balanceView;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        owner.onTransactionFinished(purchasesView, paymentsView, balanceView, dialog);
    }
}
