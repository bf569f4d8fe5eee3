/*
 * Holds one line of a purchase invoice: its id, the invoice id it belongs to, the product name,
 * the quantity and the buy price. invoicedetailsAdapter reads the quantity and buy price to show
 * the line total.
 */
package com.brinero.sharedpos.modules.buy.models;

public class buyproduct {
    private int id;
    private String invoice_id;
    /**
     * Quantity is a double, so fractional amounts such as weights are kept as they are.
     */
    private double quantity;
    private String name;
    private double buyprice;

    public buyproduct() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getBuyprice() {
        return buyprice;
    }

    public void setBuyprice(double buyprice) {
        this.buyprice = buyprice;
    }
}
