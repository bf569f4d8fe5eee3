package com.brinero.sharedpos.modules.sales.wedgit;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

public final class ProductDialogClickListener implements View.OnClickListener {
    public final productSelectedAdapter adapter;
    public final int position;
    public final TextView view;
    public final TextView view1;
    public final TextView view2;
    public final Dialog dialog;

    public ProductDialogClickListener(productSelectedAdapter adapter,
                               int position,
                               TextView view,
                               TextView view1,
                               TextView view2,
                               Dialog dialog) {
        this.adapter = adapter;
        this.position = position;
        this.view = view;
        this.view1 = view1;
        this.view2 = view2;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        adapter.onDialogProductClick(position, this.view, view1, view2, dialog, view);
    }
}
