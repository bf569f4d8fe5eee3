/*
 * Turns products into a five-column stock PDF through Dashboardreport.write. The product id fills
 * the first column, and the footer is the sum of all quantities.
 */
package com.brinero.sharedpos.modules.dashboard.pdf;

import android.content.Context;

import com.brinero.sharedpos.modules.store.models.product2;
import com.brinero.sharedpos.utils.Round;

import java.util.ArrayList;
import java.util.List;

/** The stock PDF of the admin's shops: one row per product, whose id holds its shop's name. */
public class UserProductsreport {

    /** Writes cashpos/<number>.pdf and returns the number. */
    public String setUserProductsreport(Context context, List<product2> products) {
        List<String[]> rows = new ArrayList<>();
        double quantity = 0;
        for (product2 product : products) {
            rows.add(new String[]{product.getId(), product.getName(), product.getQuantity(), product.getBuyprice(), product.getSellprice()});
            // Only quantities are summed, and a quantity that is not a number adds 0. The buy and
            // sell prices appear in each row but feed no total.
            quantity += Dashboardreport.amount(product.getQuantity());
        }
        return Dashboardreport.write(context, Dashboardreport.number(), "تقرير كميات المخزن", "",
                new String[]{"الفرع", "الصنف", "الكميه", "سعر الشراء", "سعر البيع"}, rows, "اجمالي الكميات : " + Round.round(quantity, 2));
    }
}
