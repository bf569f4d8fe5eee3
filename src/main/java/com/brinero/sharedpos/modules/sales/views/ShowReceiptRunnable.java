package com.brinero.sharedpos.modules.sales.views;

import android.app.ProgressDialog;
import android.widget.TextView;

/**
 * Carries ten values into a later owner.onShowReceipt call. The doubles are copied at
 * construction, so later changes to their sources are not seen. Three Strings and four doubles
 * share types, so swapped arguments still compile.
 */
public final class ShowReceiptRunnable implements Runnable {
    public final sales owner;
    public final String firstText;
    public final String secondText;
    public final double amount;
    public final TextView view;
    public final String thirdText;
    public final double amount1;
    public final double amount2;
    public final double amount3;
    public final ProgressDialog dialog;

    public ShowReceiptRunnable(sales owner,
                        String firstText,
                        String secondText,
                        double amount,
                        TextView view,
                        String thirdText,
                        double amount1,
                        double amount2,
                        double amount3,
                        ProgressDialog dialog) {
        this.owner = owner;
        this.firstText = firstText;
        this.secondText = secondText;
        this.amount = amount;
        this.view = view;
        this.thirdText = thirdText;
        this.amount1 = amount1;
        this.amount2 = amount2;
        this.amount3 = amount3;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        owner.onShowReceipt(firstText, secondText, amount, view, thirdText, amount1, amount2, amount3, dialog);
    }
}
