/*
 * Turns shop profit rows into the profit PDF through Dashboardreport.write, as a two-column table
 * of shop name and profit text. setProfitreport works out the total itself. lines takes a ready
 * total, so a caller can supply its own file name and total.
 */
package com.brinero.sharedpos.modules.dashboard.pdf;

import android.content.Context;

import com.brinero.sharedpos.modules.dashboard.models.mandoop;
import com.brinero.sharedpos.utils.Round;

import java.util.ArrayList;
import java.util.List;

/** The profit PDF: one line per shop. */
public class Profitreport {

    /** Writes cashpos/<number>.pdf with the sum of the lines as its total and returns the number. */
    public String setProfitreport(Context context, List<mandoop> lines, String period) {
        double total = 0;
        for (mandoop line : lines) total += Dashboardreport.amount(line.getMandoob_total());
        return lines(context, Dashboardreport.number(), period, "" + Round.round(total, 2), lines);
    }

    /** The profit-lines PDF: each shop and its profit, then the total given. */
    public static String lines(Context context, String name, String period, String total, List<mandoop> lines) {
        List<String[]> rows = new ArrayList<>();
        for (mandoop line : lines) rows.add(new String[]{line.getMandoob(), line.getMandoob_total()});
        return Dashboardreport.write(context, name, "تقرير الارباح", period, new String[]{"الفرع", "الربح"}, rows, "الاجمالي : " + total);
    }
}
