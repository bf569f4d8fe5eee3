/*
 * Every amount is a primitive double copied at construction and the kind is an immutable String.
 * The deferred call therefore sees exactly the values of that moment, even if the caller's
 * variables change later.
 */
package com.brinero.sharedpos.modules.sales.views;

/**
 * Runs owner.onReceiptDialog with the saved sale's payment kind and amounts.
 */
public final class ReceiptDialogRunnable implements Runnable {
    public final sales owner;
    public final String kind;
    public final double paid;
    public final double notPaid;
    public final double totalNotPaid;
    public final double afterdiscount;
    public final double value;

    /**
     * Five doubles sit side by side and keep the same order as onReceiptDialog: paid, notPaid,
     * totalNotPaid, afterdiscount, value. A swap still compiles.
     */
    public ReceiptDialogRunnable(sales owner,
                          String kind,
                          double paid,
                          double notPaid,
                          double totalNotPaid,
                          double afterdiscount,
                          double value) {
        this.owner = owner;
        this.kind = kind;
        this.paid = paid;
        this.notPaid = notPaid;
        this.totalNotPaid = totalNotPaid;
        this.afterdiscount = afterdiscount;
        this.value = value;
    }

    @Override
    public void run() {
        owner.onReceiptDialog(kind, paid, notPaid, totalNotPaid, afterdiscount, value);
    }
}
