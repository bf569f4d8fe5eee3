package com.brinero.sharedpos.modules.invoice.wedgits;

import android.view.View;
import android.widget.TextView;

/**
 * Click listener that carries three text views and a row position, and passes them to the
 * adapter's handler.
 */
public final /* synthetic */ class _$$Lambda$productSelectedAdapter2$eYUvF5niKj8Cl6C32pnNoyztWpI implements View.OnClickListener {
    public final /* synthetic */ productSelectedAdapter2 adapter;
    public final /* synthetic */ TextView firstText;
    public final /* synthetic */ TextView secondText;
    public final /* synthetic */ int position;
    public final /* synthetic */ TextView thirdText;

    /**
     * The position is the last parameter here, after the three text views, which is not the order
     * the other listeners use.
     */
    public /* synthetic */ _$$Lambda$productSelectedAdapter2$eYUvF5niKj8Cl6C32pnNoyztWpI(productSelectedAdapter2 productselectedadapter2, TextView textView, TextView textView2, TextView textView3, int i) {
        this.adapter = productselectedadapter2;
        this.firstText = textView;
        this.secondText = textView2;
        this.thirdText = textView3;
        this.position = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The texts come before the position in this call, so don't swap them with the
        // position-first handlers.
        this.adapter._lambda$getView$0$productSelectedAdapter2(this.firstText, this.secondText, this.thirdText, this.position, view);
    }
}
