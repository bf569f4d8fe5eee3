/*
 * Ties a click in a product dialog to one selected-product row and forwards the row's position,
 * its quantity, price and total views and the dialog to adapter.onDialogProductClick. Only
 * position is copied. The views and dialog are live references, so the callee reads and can change
 * their current state.
 */
package com.brinero.sharedpos.modules.sales.wedgit;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public final class ProductDialogClickListener implements View.OnClickListener {
    public final productSelectedAdapter adapter;
    public final int position;
    public final TextView quantity;
    public final TextView price;
    public final TextView total;
    public final Dialog dialog;

    public ProductDialogClickListener(productSelectedAdapter adapter,
                               int position,
                               TextView quantity,
                               TextView price,
                               TextView total,
                               Dialog dialog) {
        this.adapter = adapter;
        this.position = position;
        this.quantity = quantity;
        this.price = price;
        this.total = total;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        adapter.onDialogProductClick(position, quantity, price, total, dialog, view);
    }
}
