/*
 * Renders each filtered invoice as a striped row with its number, date, customer, rep and
 * after-discount amount, and opens a dialog of its line items when the row is tapped. Rows are
 * read from invoiceList, which the invoices screen points at its filtered list. Amounts are parsed
 * from text with a zero fallback, so a non-numeric value shows as 0 instead of failing the row.
 */
package com.brinero.sharedpos.modules.dashboard.wedgits;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.dashboard.models.sellproduct2;
import com.brinero.sharedpos.modules.dashboard.models.usersinvoice;
import com.brinero.sharedpos.utils.Round;

import java.util.List;

public class usersinvoiceAdapter extends ArrayAdapter {
    List<usersinvoice> invoiceList;
    Context con;

    public usersinvoiceAdapter(Context context, List<usersinvoice> invoiceList) {
        // The row layout and its invoice_id view are handed to ArrayAdapter, but getView below
        // builds and fills rows itself.
        super(context, R.layout.usersinvoice_item, R.id.invoice_id, invoiceList);
        this.invoiceList = invoiceList;
        con = context;
    }

    /**
     * Swaps the list that rows are read from and redraws at once. The invoices screen passes the
     * same list it already holds.
     */
    public void setusersinvoiceAdapter(List<usersinvoice> invoicelist) {
        this.invoiceList = invoicelist;
        notifyDataSetChanged();
    }

    // The count comes from the list the rows are read from, whichever list was set last.
    @Override
    public int getCount() {
        return invoiceList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so nothing carries over between positions.
        View row = inflater.inflate(R.layout.usersinvoice_item, parent, false);

        TextView invoice_id = row.findViewById(R.id.invoice_id);
        TextView total = row.findViewById(R.id.total);
        TextView customer_name = row.findViewById(R.id.customer_name);
        TextView date = row.findViewById(R.id.date);
        TextView mandoop = row.findViewById(R.id.mandoop);
        LinearLayout linearLayout = row.findViewById(R.id.linear);

        // Even positions get the tinted background and odd ones white, so the stripes follow the
        // current filtered order.
        if (position % 2 == 0) {
            linearLayout.setBackgroundColor(Color.parseColor("#fff7f7"));
        } else {
            linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        final usersinvoice invoice = invoiceList.get(position);

        invoice_id.setText("فاتوره رقم : " + invoice.getInvoice_id());
        date.setText("" + invoice.getDate());
        customer_name.setText("العميل : " + invoice.getCustomer_name());
        // Shows the after-discount value rather than total, and 0 if that text is not a number.
        total.setText("" + getamount(invoice));
        mandoop.setText("المندوب : " + invoice.getMandoop());

        // The click is bound to the inner layout and captures this row's invoice.
        linearLayout.setOnClickListener(view -> showProductsDialog(invoice));

        return row;
    }

    // ============ Dialog منتجات الفاتوره ============
    private void showProductsDialog(usersinvoice invoice) {
        final Dialog dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.usersinvoice_products_dialog);

        if (dialog.getWindow() != null) {
            // The dialog takes 92% of screen width: 1080 px gives 993.6, which the cast truncates
            // to 993.
            dialog.getWindow().setLayout(
                    (int) (con.getResources().getDisplayMetrics().widthPixels * 0.92),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        TextView invoice_id = dialog.findViewById(R.id.invoice_id);
        TextView mandoop = dialog.findViewById(R.id.mandoop);
        TextView customer_name = dialog.findViewById(R.id.customer_name);
        TextView date = dialog.findViewById(R.id.date);
        TextView total = dialog.findViewById(R.id.total);
        LinearLayout container = dialog.findViewById(R.id.products_container);
        TextView empty = dialog.findViewById(R.id.empty);
        TextView close = dialog.findViewById(R.id.close);

        invoice_id.setText("فاتوره رقم : " + invoice.getInvoice_id());
        mandoop.setText("المندوب : " + invoice.getMandoop());
        customer_name.setText("العميل : " + invoice.getCustomer_name());
        date.setText("التاريخ : " + invoice.getDate());
        total.setText("اجمالي الفاتوره : " + getamount(invoice));

        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container.removeAllViews();
        // Counts only rows actually added, and drives both the product striping and the empty
        // message.
        final int[] count = {0};

        if (invoice.getProducs() != null) {
            // HashMap values come in no set order, so line items may not appear in the order they
            // were stored.
            for (sellproduct2 product : invoice.getProducs().values()) {
                // Null entries are skipped and do not advance the stripe count.
                if (product == null) continue;
                View prow = inflater.inflate(R.layout.usersinvoiceproduct_item, container, false);
                TextView name = prow.findViewById(R.id.name);
                TextView quantity = prow.findViewById(R.id.quantity);
                TextView sellprice = prow.findViewById(R.id.sellprice);
                TextView line_total = prow.findViewById(R.id.line_total);

                name.setText("" + product.getName());
                quantity.setText("" + product.getQuantity());
                sellprice.setText("" + product.getSellprice());
                line_total.setText("" + getline(product));

                if (count[0] % 2 == 0) {
                    prow.setBackgroundColor(Color.parseColor("#fff7f7"));
                }
                container.addView(prow);
                count[0]++;
            }
        }

        // The empty message shows when the map is null, empty or holds only nulls.
        if (count[0] == 0) empty.setVisibility(View.VISIBLE);
        else empty.setVisibility(View.GONE);

        close.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Parses afterdiscount and passes it to Round.round with 2. Returns 0 when the text is empty
     * or not a number.
     */
    private double getamount(usersinvoice invoice) {
        try {
            return Round.round(Double.parseDouble(invoice.getAfterdiscount()), 2);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The line total is quantity times sell price, so 3 and 2.5 give 7.5. If either field is not
     * numeric it yields 0. It plays no part in the invoice total, which comes from afterdiscount.
     */
    private double getline(sellproduct2 product) {
        try {
            return Round.round(Double.parseDouble(product.getQuantity()) * Double.parseDouble(product.getSellprice()), 2);
        } catch (Exception e) {
            return 0;
        }
    }
}
