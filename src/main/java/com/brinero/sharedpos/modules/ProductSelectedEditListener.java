package com.brinero.sharedpos.modules;

import android.view.View;
import android.widget.TextView;

/**
 * Click handler that carries a row position and three TextViews, all fixed when the listener is
 * created, into productSelectedAdapter4.openEditDialog (the row's edit button).
 */
public final class ProductSelectedEditListener implements View.OnClickListener {
    public final productSelectedAdapter4 adapter;
    public final int position;
    public final TextView textView1;
    public final TextView textView2;
    public final TextView textView3;

    public ProductSelectedEditListener(productSelectedAdapter4 productselectedadapter4, int i, TextView textView, TextView textView2, TextView textView3) {
        this.adapter = productselectedadapter4;
        this.position = i;
        this.textView1 = textView;
        this.textView2 = textView2;
        this.textView3 = textView3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.adapter.openEditDialog(this.position, this.textView1, this.textView2, this.textView3, view);
    }
}
