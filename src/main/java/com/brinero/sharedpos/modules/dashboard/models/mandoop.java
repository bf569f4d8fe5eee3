/*
 * Holds one row of the profit report: the shop name in mandoob and the profit text in
 * mandoob_total, which Profitreport shows and sums. setName and setProfit are alternate setters
 * for those same two fields.
 */
package com.brinero.sharedpos.modules.dashboard.models;

import com.brinero.sharedpos.utils.Round;

/** One shop's line of the profit report: its name and its profit as text. */
public class mandoop {
    private String mandoob;
    private String mandoob_total;
    /**
     * sell, buy and masrouf are stored but have no getters here. The report reads only the two
     * text fields.
     */
    private double sell;
    private double buy;
    private double masrouf;

    public mandoop() {
    }

    public String getMandoob() {
        return mandoob;
    }

    public void setMandoob(String mandoob) {
        this.mandoob = mandoob;
    }

    public String getMandoob_total() {
        return mandoob_total;
    }

    public void setMandoob_total(String mandoob_total) {
        this.mandoob_total = mandoob_total;
    }

    /** The shop's name, as setMandoob. */
    public void setName(String name) {
        this.mandoob = name;
    }

    /** The shop's profit, kept as setMandoob_total keeps it (rounded to 2 places). */
    public void setProfit(double profit) {
        // Kept as text, so Dashboardreport.amount parses it back when Profitreport adds up the
        // rows.
        this.mandoob_total = Round.round(profit, 2) + "";
    }

    public void setSell(double sell) {
        this.sell = sell;
    }

    public void setBuy(double buy) {
        this.buy = buy;
    }

    public void setMasrouf(double masrouf) {
        this.masrouf = masrouf;
    }
}
