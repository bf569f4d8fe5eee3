package com.brinero.sharedpos.modules;

import android.view.View;
import android.widget.TextView;

/**
 * Click handler that carries a row position, a product and two TextViews into
 * productSelectedAdapter4.addOne (a tap on the row).
 */
public final class ProductSelectedTapListener implements View.OnClickListener {
    public final productSelectedAdapter4 adapter;
    public final int position;
    public final com.brinero.sharedpos.modules.store.models.product product;
    public final TextView textView1;
    public final TextView textView2;

    public ProductSelectedTapListener(productSelectedAdapter4 productselectedadapter4, int i, com.brinero.sharedpos.modules.store.models.product product, TextView textView, TextView textView2) {
        this.adapter = productselectedadapter4;
        this.position = i;
        this.product = product;
        this.textView1 = textView;
        this.textView2 = textView2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.adapter.addOne(this.position, this.product, this.textView1, this.textView2, view);
    }
}
