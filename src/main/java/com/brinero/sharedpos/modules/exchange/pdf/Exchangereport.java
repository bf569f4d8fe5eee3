/*
 * Turns a list of transfer orders into a three-column PDF table through Dashboardreport.write.
 */
package com.brinero.sharedpos.modules.exchange.pdf;

import android.content.Context;

import com.brinero.sharedpos.modules.dashboard.pdf.Dashboardreport;
import com.brinero.sharedpos.modules.exchange.models.Exchange;

import java.util.ArrayList;
import java.util.List;

/** The PDF list of exchange orders (number, sender, receiver) that allexchanges shares. */
public class Exchangereport {

    /**
     * Writes cashpos/<number>.pdf on external storage and returns the number, the time in
     * ddMMyyyyhhmmss. Without the storage permission it asks for it and writes nothing.
     */
    public String setMoneyOmlareport(Context context, List<Exchange> exchanges) {
        // There is one row per order, with its columns in the same order as the header: the order
        // id, the sender's name and the receiver's name. An empty list gives a table with a header
        // only.
        List<String[]> rows = new ArrayList<>();
        for (Exchange exchange : exchanges) {
            rows.add(new String[]{exchange.getId(), exchange.getFromname(), exchange.getToname()});
        }
        // The file name is a fresh time-based number from Dashboardreport.number(). This method
        // returns whatever write returns.
        return Dashboardreport.write(context, Dashboardreport.number(), "تقرير اوامر الصرف المستلمة", "",
                new String[]{"رقم الطلب", "من", "الى"}, rows, "");
    }
}
