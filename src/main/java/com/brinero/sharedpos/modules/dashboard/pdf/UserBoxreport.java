/*
 * Turns money entries into a four-column PDF through Dashboardreport.write. moneyList is shared
 * with UserMasroufreport, which supplies its own title. setUserBoxreport only adds a time-based
 * file name and a title built from the shop name.
 */
package com.brinero.sharedpos.modules.dashboard.pdf;

import android.content.Context;

import com.brinero.sharedpos.modules.moneybox.models.money2;
import com.brinero.sharedpos.utils.Round;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A shop's cash-box PDF. */
public class UserBoxreport {

    /** Writes cashpos/<number>.pdf and returns the number. */
    public String setUserBoxreport(Context context, List<money2> moneyList, String shop, String period) {
        return moneyList(context, Dashboardreport.number(), "تقرير الصندوق لعميل " + shop, period, moneyList);
    }

    /** The money-list PDF: each entry's date, type, notes and value, and their total. */
    public static String moneyList(Context context, String name, String title, String period, List<money2> moneyList) {
        List<String[]> rows = new ArrayList<>();
        double total = 0;
        for (money2 money : moneyList) {
            // An entry without date text falls back to its date_long milliseconds, formatted as
            // day-month-year, so both stored forms print alike.
            String date = money.getDate() != null ? money.getDate()
                    : new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date(money.getDate_long()));
            rows.add(new String[]{date, money.getType(), money.getNotes(), money.getValue()});
            // A value that is not a number still shows in its row but adds 0 to the total. For
            // example, 100 and 25.5 give a footer of 125.5.
            total += Dashboardreport.amount(money.getValue());
        }
        return Dashboardreport.write(context, name, title, period,
                new String[]{"التاريخ", "النوع", "البيان", "المبلغ"}, rows, "الاجمالي : " + Round.round(total, 2));
    }
}
