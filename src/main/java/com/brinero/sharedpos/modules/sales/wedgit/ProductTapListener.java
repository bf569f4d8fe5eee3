package com.brinero.sharedpos.modules.sales.wedgit;

import android.view.View;
import android.widget.TextView;

public final class ProductTapListener implements View.OnClickListener {
    public final productSelectedAdapter adapter;
    public final TextView view;
    public final TextView view1;
    public final int position;
    public final TextView view2;

    public ProductTapListener(productSelectedAdapter adapter,
                       TextView view,
                       TextView view1,
                       int position,
                       TextView view2) {
        this.adapter = adapter;
        this.view = view;
        this.view1 = view1;
        this.position = position;
        this.view2 = view2;
    }

    @Override
    public void onClick(View view1) {
        adapter.onProductTap(view, this.view1, position, view2, view1);
    }
}
