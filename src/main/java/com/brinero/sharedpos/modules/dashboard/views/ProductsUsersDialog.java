/*
 * Shows a dialog with one inflated row per given sell invoice, followed by a summary of the
 * invoice count and summed amount, and a close button.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinero.sharedpos.R;
import com.brinero.sharedpos.modules.dashboard.models.Sellinvoice2;
import com.brinero.sharedpos.modules.dashboard.pdf.Dashboardreport;
import com.brinero.sharedpos.utils.Round;

import java.util.List;

/** A dialog listing sell invoices: number, customer, date and amount, with their count and total. */
public class ProductsUsersDialog {

    /**
     * An empty list leaves the container empty and shows a count of 0, with a total of 0 passed to
     * Round.round.
     */
    public void setAssigndialog(Context context, List<Sellinvoice2> invoices) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.products_users_dialog);
        LinearLayout container = dialog.findViewById(R.id.invoices_container);
        double total = 0;
        for (Sellinvoice2 invoice : invoices) {
            // The row is inflated without attaching, so the container's layout params apply, and
            // it is added explicitly below.
            View row = LayoutInflater.from(context).inflate(R.layout.usersinvoice_item, container, false);
            ((TextView) row.findViewById(R.id.invoice_id)).setText("فاتوره رقم : " + invoice.getId());
            ((TextView) row.findViewById(R.id.customer_name)).setText("العميل : " + invoice.getCustomer_name());
            ((TextView) row.findViewById(R.id.date)).setText(invoice.getDate());
            ((TextView) row.findViewById(R.id.total)).setText(invoice.getAfterdiscount());
            // The mandoop view in the shared row layout is hidden here.
            row.findViewById(R.id.mandoop).setVisibility(View.GONE);
            container.addView(row);
            // The after-discount string is shown as is, but for the sum it is converted through
            // Dashboardreport.amount.
            total += Dashboardreport.amount(invoice.getAfterdiscount());
        }
        ((TextView) dialog.findViewById(R.id.summary)).setText("عدد الفواتير : " + invoices.size() + "   |   الاجمالي : " + Round.round(total, 2));
        // The close button only dismisses the dialog.
        dialog.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
