/*
 * Holds one sold line as text: id, name, invoice id, quantity, sell price, buy price and date. It
 * is the value type of usersinvoice's product map, so quantities and prices stay strings and must
 * be parsed before any arithmetic.
 */
package com.brinero.sharedpos.modules.dashboard.models;

public class sellproduct2 {
    /**
     * id and invoice_id have setters only, so nothing in this class reads them back.
     */
    private String id;
    private String name;
    private String invoice_id;
    private String quantity;
    private String sellprice;
    private String buyprice;
    private String date;

    public sellproduct2() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInvoice_id(String invoice_id) {
        this.invoice_id = invoice_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getSellprice() {
        return sellprice;
    }

    public void setSellprice(String sellprice) {
        this.sellprice = sellprice;
    }

    public String getBuyprice() {
        return buyprice;
    }

    public void setBuyprice(String buyprice) {
        this.buyprice = buyprice;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
