/*
 * Read-only shape of a shop's cash-box entry with getters only: value is held as text rather than
 * a number, and date_long keeps the date as a long beside the date string.
 */
package com.brinero.sharedpos.modules.moneybox.models;

/** A shop's cash-box entry as stored under database/<admin>/<shop phone>/moneybox. */
public class money2 {
    private String type;
    private String date;
    private long date_long;
    private String value;
    private String notes;

    public money2() {
    }

    /** "مصروف" (expense) or "ايراد" (income). */
    public String getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public long getDate_long() {
        return date_long;
    }

    public String getValue() {
        return value;
    }

    public String getNotes() {
        return notes;
    }
}
