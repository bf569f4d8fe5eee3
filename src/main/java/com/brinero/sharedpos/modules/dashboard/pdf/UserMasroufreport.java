/*
 * Builds a shop's expense PDF by passing the given entries to UserBoxreport.moneyList under its
 * own title. Nothing is filtered here, so the caller decides which entries go in.
 */
package com.brinero.sharedpos.modules.dashboard.pdf;

import android.content.Context;

import com.brinero.sharedpos.modules.moneybox.models.money2;

import java.util.List;

/** A shop's expenses PDF: the money-list PDF of UserBoxreport. */
public class UserMasroufreport {

    /** Writes cashpos/<number>.pdf and returns the number. */
    public String setUserMasroufreport(Context context, List<money2> moneyList, String shop, String period) {
        return UserBoxreport.moneyList(context, Dashboardreport.number(), "تقرير المنصرف لعميل " + shop, period, moneyList);
    }
}
