package com.brinero.sharedpos.modules.invoice.wedgits;

import android.view.View;
import android.widget.TextView;

/**
 * Click listener that carries a row position and three text views for the adapter's handler.
 */
public final /* synthetic */ class _$$Lambda$productSelectedAdapter2$rx6fJnyxVkCmsHqNLQPMZX4lswA implements View.OnClickListener {
    public final /* synthetic */ productSelectedAdapter2 adapter;
    public final /* synthetic */ TextView firstText;
    public final /* synthetic */ int position;
    public final /* synthetic */ TextView secondText;
    public final /* synthetic */ TextView thirdText;

    /**
     * The position comes first, as in the handler call below. Keep both in the same order.
     */
    public /* synthetic */ _$$Lambda$productSelectedAdapter2$rx6fJnyxVkCmsHqNLQPMZX4lswA(productSelectedAdapter2 productselectedadapter2, int i, TextView textView, TextView textView2, TextView textView3) {
        this.adapter = productselectedadapter2;
        this.position = i;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The handler takes position first and the clicked view last.
        this.adapter._lambda$getView$4$productSelectedAdapter2(this.position, this.firstText, this.secondText, this.thirdText, view);
    }
}
