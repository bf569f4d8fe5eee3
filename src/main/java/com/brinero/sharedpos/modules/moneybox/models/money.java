/*
 * One cash-box entry as omlatransactions builds it for a client payment. A box payment puts the
 * amount in value and moves the running total. A pos or bank payment sets value to 0, stores the
 * amount as text in notvalue and leaves totalAfter equal to totalbefore.
 */
package com.brinero.sharedpos.modules.moneybox.models;

/** A cash-box entry (a row of money): pay is box, pos or bank; notvalue is the amount paid outside the box. */
public class money {
    private String date;
    private double value;
    /**
     * Running box total after this entry: with 1000 before, a 50 box payment gives 1050, while a
     * 50 pos payment leaves it at 1000.
     */
    private double totalAfter;
    private double totalbefore;
    private String notes;
    private String client_name;
    /**
     * Time of day in hh:mm:ss a form as omlatransactions sets it, kept apart from date, which is
     * dd-MM-yyyy.
     */
    private String time;
    private String pay;
    private String notvalue;

    public money() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getTotalAfter() {
        return totalAfter;
    }

    public void setTotalAfter(double totalAfter) {
        this.totalAfter = totalAfter;
    }

    public double getTotalbefore() {
        return totalbefore;
    }

    public void setTotalbefore(double totalbefore) {
        this.totalbefore = totalbefore;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getNotvalue() {
        return notvalue;
    }

    public void setNotvalue(String notvalue) {
        this.notvalue = notvalue;
    }
}
