/*
 * Writes two of the dashboard's report PDFs by passing the caller's data straight to the pdf
 * classes. Neither method returns the file name, so the caller builds the cashpos path itself from
 * the name it passed in.
 */
package com.brinero.sharedpos.modules.dashboard.views;

import android.content.Context;

import com.brinero.sharedpos.modules.dashboard.models.mandoop;
import com.brinero.sharedpos.modules.dashboard.pdf.Profitreport;
import com.brinero.sharedpos.modules.dashboard.pdf.UserBoxreport;
import com.brinero.sharedpos.modules.moneybox.models.money2;

import java.util.List;

/** The dashboard's PDFs named by their caller, who then shares cashpos/<name>.pdf. */
public class Receipts_Print {

    /** The money-list PDF, written to cashpos/<title>.pdf. */
    public void setPrintreport2(Context context, String title, List<money2> moneyList) {
        // The title is passed as both of the first two text arguments, and the third is left
        // empty.
        UserBoxreport.moneyList(context, title, title, "", moneyList);
    }

    /** The profit-lines PDF with the total given, written to cashpos/<name>.pdf. */
    public void setPrintreport(Context context, String name, String total, List<mandoop> lines) {
        // The second text argument is left empty, and total is passed through as text, exactly as
        // the caller formatted it.
        Profitreport.lines(context, name, "", total, lines);
    }
}
