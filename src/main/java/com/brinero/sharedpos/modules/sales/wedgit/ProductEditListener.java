package com.brinero.sharedpos.modules.sales.wedgit;

import android.view.View;
import android.widget.TextView;

public final class ProductEditListener implements View.OnClickListener {
    public final productSelectedAdapter adapter;
    public final int position;
    public final TextView view;
    public final TextView view1;
    public final TextView view2;

    public ProductEditListener(productSelectedAdapter adapter,
                        int position,
                        TextView view,
                        TextView view1,
                        TextView view2) {
        this.adapter = adapter;
        this.position = position;
        this.view = view;
        this.view1 = view1;
        this.view2 = view2;
    }

    @Override
    public void onClick(View view) {
        adapter.onProductEdit(position, this.view, view1, view2, view);
    }
}
