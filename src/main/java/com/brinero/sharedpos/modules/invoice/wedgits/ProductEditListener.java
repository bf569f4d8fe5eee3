/*
 * Passes a cart row's position and its quantity, price and total views, captured when the row was
 * bound, to the adapter's edit handler together with the clicked view. The position is therefore
 * the one the row had when this listener was made.
 */
package com.brinero.sharedpos.modules.invoice.wedgits;

import android.view.View;
import android.widget.TextView;

/**
 * A cart row's edit button: hands the row's position and its quantity, price and total views to
 * productSelectedAdapter2.onProductEdit.
 */
public final class ProductEditListener implements View.OnClickListener {
    public final productSelectedAdapter2 adapter;
    public final TextView quantity;
    public final int position;
    public final TextView price;
    public final TextView total;

    public ProductEditListener(productSelectedAdapter2 adapter, int position, TextView quantity, TextView price, TextView total) {
        this.adapter = adapter;
        this.position = position;
        this.quantity = quantity;
        this.price = price;
        this.total = total;
    }

    @Override
    public final void onClick(View view) {
        this.adapter.onProductEdit(this.position, this.quantity, this.price, this.total, view);
    }
}
