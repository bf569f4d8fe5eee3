/*
 * Plain data holder for one line of a sales invoice, set and read only through its getters and
 * setters. The sales screen makes one per cart line at payment time, links it to its invoice by
 * invoice_id, and saves it through insert_date.
 */
package com.brinero.sharedpos.modules.sales.models;

/** One line of a sales invoice (a row of sellproducts). */
public class sellproduct {
    /**
     * Holds the same text as the owning invoice's invoice_id, and that is the only link between a
     * line and its invoice.
     */
    private String invoice_id;
    /**
     * A double, so fractional quantities such as 2.5 are kept as they are.
     */
    private double quantity;
    private String code_id;
    private String name;
    private String description;
    /**
     * The unit price the sale used, already resolved by productSelectedAdapter4.price from the
     * product and the cart's price text.
     */
    private double sellprice;
    /**
     * Copied from the product at sale time, so a later cost change leaves saved lines as they
     * were.
     */
    private double buyprice;
    private String date;
    private int itemid;
    private int id;

    public sellproduct() {
    }

    public String getInvoice_id() {
        return invoice_id;
    }

    public void setInvoice_id(String invoice_id) {
        this.invoice_id = invoice_id;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getCode_id() {
        return code_id;
    }

    public void setCode_id(String code_id) {
        this.code_id = code_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getSellprice() {
        return sellprice;
    }

    public void setSellprice(double sellprice) {
        this.sellprice = sellprice;
    }

    public double getBuyprice() {
        return buyprice;
    }

    public void setBuyprice(double buyprice) {
        this.buyprice = buyprice;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
