/*
 * Packages the outcome of a sale's send, with its figures and UI handles, for one deferred call.
 * The strings and doubles are fixed at construction. totalView and dialog are references the
 * callee can still update or dismiss when run executes.
 */
package com.brinero.sharedpos.modules.sales.views;

import android.app.ProgressDialog;
import android.widget.TextView;

/**
 * Runs owner.onShowReceipt with the sale's payment kind, ZATCA's QR (empty when none came back),
 * the send's error (null when none), the amounts and the progress dialog to dismiss.
 */
public final class ShowReceiptRunnable implements Runnable {
    public final sales owner;
    public final String kind;
    public final String qr;
    public final double paid;
    public final TextView totalView;
    public final String error;
    public final double notPaid;
    public final double totalNotPaid;
    public final double afterdiscount;
    public final ProgressDialog dialog;

    /**
     * Parameter order matches onShowReceipt exactly. Because paid, notPaid, totalNotPaid and
     * afterdiscount are all doubles, and kind, qr and error are all Strings, a swap still
     * compiles.
     */
    public ShowReceiptRunnable(sales owner,
                        String kind,
                        String qr,
                        double paid,
                        TextView totalView,
                        String error,
                        double notPaid,
                        double totalNotPaid,
                        double afterdiscount,
                        ProgressDialog dialog) {
        this.owner = owner;
        this.kind = kind;
        this.qr = qr;
        this.paid = paid;
        this.totalView = totalView;
        this.error = error;
        this.notPaid = notPaid;
        this.totalNotPaid = totalNotPaid;
        this.afterdiscount = afterdiscount;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        owner.onShowReceipt(kind, qr, paid, totalView, error, notPaid, totalNotPaid, afterdiscount, dialog);
    }
}
