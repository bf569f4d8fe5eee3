/*
 * Holds a sell invoice with its sold lines, as text header fields plus a map of sellproduct2 keyed
 * by string. Every amount, including afterdiscount, total, discount and not_paid, is a string, so
 * callers must parse before summing. id, total, discount, discount_type, not_paid and value have
 * setters but no getters here, so they can be set but not read back through this class.
 */
package com.brinero.sharedpos.modules.dashboard.models;

import java.util.Map;

public class usersinvoice {
    private String id;
    private String invoice_id;
    private String afterdiscount;
    private String total;
    private String customer_name;
    private String date;
    private String discount;
    private String discount_type;
    private String not_paid;
    /**
     * Only a setter exists for value. In Sellinvoice2 the field of the same name holds the tax
     * percent.
     */
    private String value;
    private String mandoop;
    /**
     * The map key is not tied to any field of sellproduct2. getProducs returns this map itself, so
     * changes made through it reach this object.
     */
    private Map<String, sellproduct2> producs;

    public usersinvoice() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvoice_id() {
        return invoice_id;
    }

    public void setInvoice_id(String invoice_id) {
        this.invoice_id = invoice_id;
    }

    public String getAfterdiscount() {
        return afterdiscount;
    }

    public void setAfterdiscount(String afterdiscount) {
        this.afterdiscount = afterdiscount;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }

    public void setNot_paid(String not_paid) {
        this.not_paid = not_paid;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMandoop() {
        return mandoop;
    }

    public void setMandoop(String mandoop) {
        this.mandoop = mandoop;
    }

    public Map<String, sellproduct2> getProducs() {
        return producs;
    }

    public void setProducs(Map<String, sellproduct2> producs) {
        this.producs = producs;
    }
}
