/*
 * Plain data holder for one sales invoice, filled field by field through its setters and read back
 * through its getters. The sales screen builds one at payment time, saves it through insert_date,
 * and keeps it to show the receipt and to send to ZATCA. It is Serializable, so a whole invoice
 * can travel through Java serialization as one object.
 */
package com.brinero.sharedpos.modules.sales.models;

import java.io.Serializable;

/** A sales invoice (a row of sellinvoices). */
public class invoice implements Serializable {
    /**
     * The text form of id; the sales screen sets both from the same next id, so invoice 7 has id 7
     * and invoice_id "7".
     */
    private String invoice_id;
    private String date;
    /**
     * The sales screen always sets 0.0 here, with discount_kind "money".
     */
    private double discount;
    private double total;
    /**
     * The amount before tax. At 15 % tax, a total of 115 has 100 here.
     */
    private double afterdiscount;
    /**
     * The tax amount, total minus afterdiscount, rounded to two places; 115 - 100 gives 15.
     */
    private double value;
    /**
     * The sales screen stores only "أجل" for a credit sale and "كاش" for the rest, pos and bank
     * included.
     */
    private String kind;
    private String discount_kind;
    /**
     * What the customer still owes on this invoice. It is 0 for a non-credit sale; on credit, a
     * total of 115 with 40 paid leaves 75.
     */
    private double notpaid;
    private String cashier;
    private String customer_name;
    private int id;
    private int zatcaSend;
    private String zatcaError;

    public invoice() {
    }

    public String getInvoice_id() {
        return invoice_id;
    }

    public void setInvoice_id(String invoice_id) {
        this.invoice_id = invoice_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getAfterdiscount() {
        return afterdiscount;
    }

    public void setAfterdiscount(double afterdiscount) {
        this.afterdiscount = afterdiscount;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getDiscount_kind() {
        return discount_kind;
    }

    public void setDiscount_kind(String discount_kind) {
        this.discount_kind = discount_kind;
    }

    public double getNotpaid() {
        return notpaid;
    }

    public void setNotpaid(double notpaid) {
        this.notpaid = notpaid;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getZatcaSend() {
        return zatcaSend;
    }

    public void setZatcaSend(int zatcaSend) {
        this.zatcaSend = zatcaSend;
    }

    public String getZatcaError() {
        return zatcaError;
    }

    public void setZatcaError(String zatcaError) {
        this.zatcaError = zatcaError;
    }
}
