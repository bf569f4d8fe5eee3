/*
 * Forwards a click to adapter.onProductEdit with a row position captured at construction, then
 * that row's quantity, price and total views, then the clicked view. It differs from
 * ProductDialogClickListener only in carrying no dialog.
 */
package com.brinero.sharedpos.modules.sales.wedgit;

import android.view.View;
import android.widget.TextView;

public final class ProductEditListener implements View.OnClickListener {
    public final productSelectedAdapter adapter;
    public final int position;
    public final TextView quantity;
    public final TextView price;
    public final TextView total;

    public ProductEditListener(productSelectedAdapter adapter,
                        int position,
                        TextView quantity,
                        TextView price,
                        TextView total) {
        this.adapter = adapter;
        this.position = position;
        this.quantity = quantity;
        this.price = price;
        this.total = total;
    }

    @Override
    public void onClick(View view) {
        adapter.onProductEdit(position, quantity, price, total, view);
    }
}
