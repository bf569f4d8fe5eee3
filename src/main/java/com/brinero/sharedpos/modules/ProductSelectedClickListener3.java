package com.brinero.sharedpos.modules;

import android.view.View;
import android.widget.TextView;

/**
 * Click handler that carries a row position, a product and two TextViews into
 * _lambda$getView$3$productSelectedAdapter4.
 */
public final class ProductSelectedClickListener3 implements View.OnClickListener {
    public final productSelectedAdapter4 adapter;
    public final int position;
    public final com.brinero.sharedpos.modules.store.models.product product;
    public final TextView textView1;
    public final TextView textView2;

    public ProductSelectedClickListener3(productSelectedAdapter4 productselectedadapter4, int i, com.brinero.sharedpos.modules.store.models.product product, TextView textView, TextView textView2) {
        this.adapter = productselectedadapter4;
        this.position = i;
        this.product = product;
        this.textView1 = textView;
        this.textView2 = textView2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The fields are the same as in ProductSelectedClickListener4, but this calls the
        // getView$3 variant, not $2.
        this.adapter._lambda$getView$3$productSelectedAdapter4(this.position, this.product, this.textView1, this.textView2, view);
    }
}
