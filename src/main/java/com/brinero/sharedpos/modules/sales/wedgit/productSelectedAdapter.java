/*
 * Turns the sales screens' handler calls into calls on methods inherited from
 * productSelectedAdapter4. Each handler passes the row's views through in the order the inherited
 * method takes them.
 */
package com.brinero.sharedpos.modules.sales.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brinero.sharedpos.modules.productSelectedAdapter4;
import com.brinero.sharedpos.modules.store.models.product;

import java.util.ArrayList;
import java.util.List;

/** The cart of productSelectedAdapter4 under the handler names the sales listeners call. */
public class productSelectedAdapter extends productSelectedAdapter4 {

    public productSelectedAdapter(Context c, List<product> products, List<Double> quantities, ArrayList<String> prices) {
        super(c, products, quantities, prices);
    }

    public void onProductTap(TextView quantity, TextView total, int position, TextView price, View view) {
        addOne(position, getItem(position), quantity, total, view);
    }

    public void onProductEdit(int position, TextView quantity, TextView price, TextView total, View view) {
        openEditDialog(position, quantity, price, total, view);
    }

    public void onDialogProductClick(int position, TextView quantity, TextView price, TextView total, Dialog dialog, View view) {
        // The product is looked up by position when the dialog is confirmed, so the save uses
        // whatever item the adapter holds at that index then. It is passed between price and
        // total.
        saveEditDialog(position, quantity, price, getItem(position), total, dialog, view);
    }
}
