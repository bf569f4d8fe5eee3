/*
 * Passes the invoices to UserInvoicesreport.invoices with the caller's title, and joins the two
 * date texts as the subtitle. Nothing is filtered here, so the list must already be limited to
 * that range.
 */
package com.brinero.sharedpos.modules.dashboard.pdf;

import android.content.Context;

import com.brinero.sharedpos.modules.dashboard.models.Sellinvoice2;

import java.util.List;

/** The sales tax PDF: the invoice-list PDF of UserInvoicesreport under the given title. */
public class Userstaxreport2 {

    /** Writes cashpos/<number>.pdf and returns the number. */
    public String setUserInvoicesreportreport(Context context, List<Sellinvoice2> invoices, String d1, String d2, String title) {
        return UserInvoicesreport.invoices(context, Dashboardreport.number(), title, d1 + " - " + d2, invoices);
    }
}
