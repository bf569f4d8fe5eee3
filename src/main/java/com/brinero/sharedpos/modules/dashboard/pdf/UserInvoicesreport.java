/*
 * Turns sell invoices into a five-column PDF with a tax figure per row and a footer holding both
 * totals. Userstaxreport2 also uses invoices, with its own title and period.
 * setUserInvoicesreportreport passes an empty period, so no subtitle row appears.
 */
package com.brinero.sharedpos.modules.dashboard.pdf;

import android.content.Context;

import com.brinero.sharedpos.modules.dashboard.models.Sellinvoice2;
import com.brinero.sharedpos.utils.Round;

import java.util.ArrayList;
import java.util.List;

/** A shop's sell invoices PDF. */
public class UserInvoicesreport {

    /** Writes cashpos/<number>.pdf and returns the number. */
    public String setUserInvoicesreportreport(Context context, List<Sellinvoice2> invoices) {
        return invoices(context, Dashboardreport.number(), "تقرير الفواتير", "", invoices);
    }

    /**
     * The invoice-list PDF: each invoice's number, customer, date, amount and tax (the amount times
     * its value percent), and their totals.
     */
    public static String invoices(Context context, String name, String title, String period, List<Sellinvoice2> invoices) {
        List<String[]> rows = new ArrayList<>();
        double total = 0, totalTax = 0;
        for (Sellinvoice2 invoice : invoices) {
            double amount = Dashboardreport.amount(invoice.getAfterdiscount());
            // The tax is the amount times value divided by 100, rounded per row. For example, 200
            // at 15 gives 30.0. A missing percent parses as 0 and gives 0 tax.
            double tax = Round.round(amount * Dashboardreport.amount(invoice.getValue()) / 100, 2);
            rows.add(new String[]{invoice.getId(), invoice.getCustomer_name(), invoice.getDate(), invoice.getAfterdiscount(), "" + tax});
            total += amount;
            // totalTax adds the already rounded row taxes, so the footer matches the sum of the
            // tax column as shown.
            totalTax += tax;
        }
        return Dashboardreport.write(context, name, title, period, new String[]{"رقم الفاتوره", "العميل", "التاريخ", "الاجمالي", "الضريبه"},
                rows, "الاجمالي : " + Round.round(total, 2) + "   الضريبه : " + Round.round(totalTax, 2));
    }
}
