/*
 * Fills one invoicedetails_item row per purchase line with the name, the rounded quantity, the
 * unrounded buy price and the line total. The rows are taken from the products field rather than
 * from the superclass.
 */
package com.brinero.sharedpos.modules.buyinvoicedetails.wedgits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.buy.models.buyproduct;
import com.brinero.sharedpos.utils.Round;

import java.util.List;

/** The lines of a purchase invoice: name, quantity, buy price and line total. */
public class invoicedetailsAdapter extends ArrayAdapter<buyproduct> {
    /**
     * getView reads from this list, while the ArrayAdapter superclass keeps the constructor's list
     * for its count.
     */
    List<buyproduct> products;

    public invoicedetailsAdapter(Context context, List<buyproduct> products) {
        super(context, R.layout.invoicedetails_item, R.id.productname, products);
        this.products = products;
    }

    /**
     * Only the list that getView reads is replaced. getCount still comes from the constructor's
     * list, and nothing here calls notifyDataSetChanged.
     */
    public void setinvoicedetailsAdapter(List<buyproduct> products) {
        this.products = products;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call. parent is used only for layout parameters, because
        // attach is false.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.invoicedetails_item, parent, false);
        // The line total is quantity times buy price, rounded to 3 places. For example, 2.5 times
        // 4.2 shows 10.5, while the quantity alone is rounded to 2 places.
        buyproduct product = products.get(position);
        ((TextView) row.findViewById(R.id.proname)).setText(product.getName());
        ((TextView) row.findViewById(R.id.quantity)).setText("" + Round.round(product.getQuantity(), 2));
        ((TextView) row.findViewById(R.id.price)).setText("" + product.getBuyprice());
        ((TextView) row.findViewById(R.id.total)).setText("" + Round.round(product.getQuantity() * product.getBuyprice(), 3));
        return row;
    }
}
