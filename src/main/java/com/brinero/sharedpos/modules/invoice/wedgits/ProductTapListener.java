/*
 * Same pattern as the edit listener, for a plain tap on the row. The row's views and position are
 * fixed at construction and handed in the same order to onProductTap, along with the clicked view,
 * so the position is the one the row had when the listener was built.
 */
package com.brinero.sharedpos.modules.invoice.wedgits;

import android.view.View;
import android.widget.TextView;

/**
 * A tap on a cart row: hands the row's quantity, total and price views and its position to
 * productSelectedAdapter2.onProductTap.
 */
public final class ProductTapListener implements View.OnClickListener {
    public final productSelectedAdapter2 adapter;
    public final TextView quantity;
    public final TextView total;
    public final int position;
    public final TextView price;

    public ProductTapListener(productSelectedAdapter2 adapter, TextView quantity, TextView total, TextView price, int position) {
        this.adapter = adapter;
        this.quantity = quantity;
        this.total = total;
        this.price = price;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.onProductTap(this.quantity, this.total, this.price, this.position, view);
    }
}
