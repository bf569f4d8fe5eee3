/*
 * Holds a buy invoice's date text, its date as a long, its total and its total price. It has only
 * getters, so its private fields are filled by a reflective mapper through the no-argument
 * constructor.
 */
package com.brinero.sharedpos.modules.dashboard.models;

/** A shop's buy invoice as stored under database/<admin>/<shop phone>/buyinvoices. */
public class Buyinvoice2 {
    private String date;
    private long date_long;
    private String total;
    private String total_price;

    public Buyinvoice2() {
    }

    public String getDate() {
        return date;
    }

    public long getDate_long() {
        return date_long;
    }

    public String getTotal() {
        return total;
    }

    public String getTotal_price() {
        return total_price;
    }
}
