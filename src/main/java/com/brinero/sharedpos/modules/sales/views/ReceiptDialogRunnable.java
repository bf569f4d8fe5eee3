package com.brinero.sharedpos.modules.sales.views;

/**
 * Defers owner.onReceiptDialog with a text and five doubles frozen at construction. The doubles
 * share one type, so reordering them compiles silently.
 */
public final class ReceiptDialogRunnable implements Runnable {
    public final sales owner;
    public final String text;
    public final double amount;
    public final double amount1;
    public final double amount2;
    public final double amount3;
    public final double amount4;

    public ReceiptDialogRunnable(sales owner,
                          String text,
                          double amount,
                          double amount1,
                          double amount2,
                          double amount3,
                          double amount4) {
        this.owner = owner;
        this.text = text;
        this.amount = amount;
        this.amount1 = amount1;
        this.amount2 = amount2;
        this.amount3 = amount3;
        this.amount4 = amount4;
    }

    @Override
    public void run() {
        owner.onReceiptDialog(text, amount, amount1, amount2, amount3, amount4);
    }
}
