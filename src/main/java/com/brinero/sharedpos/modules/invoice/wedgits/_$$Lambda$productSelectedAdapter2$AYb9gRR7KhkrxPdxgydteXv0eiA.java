package com.brinero.sharedpos.modules.invoice.wedgits;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

/**
 * Click listener that carries one row's position, three text views and a dialog, and hands them
 * all to the adapter's handler when clicked.
 */
public final /* synthetic */ class _$$Lambda$productSelectedAdapter2$AYb9gRR7KhkrxPdxgydteXv0eiA implements View.OnClickListener {
    public final /* synthetic */ productSelectedAdapter2 adapter;
    public final /* synthetic */ Dialog dialog;
    public final /* synthetic */ int position;
    public final /* synthetic */ TextView firstText;
    public final /* synthetic */ TextView secondText;
    public final /* synthetic */ TextView thirdText;

    /**
     * The parameters come in a different order from the fields, with the dialog last, so match
     * them by type and name when calling this.
     */
    public /* synthetic */ _$$Lambda$productSelectedAdapter2$AYb9gRR7KhkrxPdxgydteXv0eiA(productSelectedAdapter2 productselectedadapter2, int i, TextView textView, TextView textView2, TextView textView3, Dialog dialog) {
        this.adapter = productselectedadapter2;
        this.position = i;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The handler takes position first and the view that was clicked last. The three texts
        // stay in first, second, third order.
        this.adapter._lambda$getView$3$productSelectedAdapter2(this.position, this.firstText, this.secondText, this.thirdText, this.dialog, view);
    }
}
