package com.brinero.sharedpos.modules;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * Click handler for one row that carries the row position, three TextViews, the product and a
 * dialog into productSelectedAdapter4.saveEditDialog (the edit dialog's OK).
 */
public final class ProductSelectedEditOkListener implements View.OnClickListener {
    public final productSelectedAdapter4 adapter;
    public final Dialog dialog;
    public final int position;
    public final TextView textView1;
    public final TextView textView2;
    public final com.brinero.sharedpos.modules.store.models.product product;
    public final TextView textView3;

    public ProductSelectedEditOkListener(productSelectedAdapter4 productselectedadapter4, int i, TextView textView, TextView textView2, com.brinero.sharedpos.modules.store.models.product product, TextView textView3, Dialog dialog) {
        this.adapter = productselectedadapter4;
        this.position = i;
        this.textView1 = textView;
        this.textView2 = textView2;
        this.product = product;
        this.textView3 = textView3;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.adapter.saveEditDialog(this.position, this.textView1, this.textView2, this.product, this.textView3, this.dialog, view);
    }
}
