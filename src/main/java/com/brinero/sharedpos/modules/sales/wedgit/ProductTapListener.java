/*
 * Passes a row's views and position to adapter.onProductTap when tapped, with the clicked view
 * last.
 */
package com.brinero.sharedpos.modules.sales.wedgit;

import android.view.View;
import android.widget.TextView;

public final class ProductTapListener implements View.OnClickListener {
    public final productSelectedAdapter adapter;
    public final TextView quantity;
    public final TextView total;
    public final int position;
    public final TextView price;

    /**
     * Unlike ProductEditListener, the order here is quantity, total, position, price, matching
     * onProductTap. The three TextViews share a type, so a mix-up compiles silently.
     */
    public ProductTapListener(productSelectedAdapter adapter,
                       TextView quantity,
                       TextView total,
                       int position,
                       TextView price) {
        this.adapter = adapter;
        this.quantity = quantity;
        this.total = total;
        this.position = position;
        this.price = price;
    }

    @Override
    public void onClick(View view) {
        adapter.onProductTap(quantity, total, position, price, view);
    }
}
