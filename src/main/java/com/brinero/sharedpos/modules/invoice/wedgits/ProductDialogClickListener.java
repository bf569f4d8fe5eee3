/*
 * Carries one edit dialog's row context so that a tap on its OK view is forwarded, together with
 * the tapped view, to the adapter's onDialogProductClick.
 */
package com.brinero.sharedpos.modules.invoice.wedgits;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * The OK of a cart row's edit dialog: hands the row's position, its quantity, price and total
 * views and the dialog to productSelectedAdapter2.onDialogProductClick.
 */
public final class ProductDialogClickListener implements View.OnClickListener {
    public final productSelectedAdapter2 adapter;
    public final Dialog dialog;
    public final int position;
    public final TextView quantity;
    public final TextView price;
    public final TextView total;

    /**
     * One instance is made per dialog, and the position is fixed when it is built, so it must
     * still match the row when OK is tapped.
     */
    public ProductDialogClickListener(productSelectedAdapter2 adapter, int position, TextView quantity, TextView price, TextView total, Dialog dialog) {
        this.adapter = adapter;
        this.position = position;
        this.quantity = quantity;
        this.price = price;
        this.total = total;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.onDialogProductClick(this.position, this.quantity, this.price, this.total, this.dialog, view);
    }
}
