/*
 * Holds one sell invoice as Firebase getValue maps it in DashboardAdminExcelListener: id, customer
 * name, date text and long, amount after discount, tax percent and discount type. Only value and
 * discount_type have setters. The listener overwrites discount_type with the shop name before
 * export.
 */
package com.brinero.sharedpos.modules.dashboard.models;

/** A shop's sell invoice as stored under database/<admin>/<shop phone>/sellinvoices. */
public class Sellinvoice2 {
    private String id;
    private String customer_name;
    /**
     * The listener parses this text with its own date format to test the range. date_long is a
     * separate field and is not used for that test.
     */
    private String date;
    private long date_long;
    private String afterdiscount;
    private String value;
    private String discount_type;

    public Sellinvoice2() {
    }

    public String getId() {
        return id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getDate() {
        return date;
    }

    public long getDate_long() {
        return date_long;
    }

    public String getAfterdiscount() {
        return afterdiscount;
    }

    /** The tax percent. */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDiscount_type() {
        return discount_type;
    }

    public void setDiscount_type(String discount_type) {
        this.discount_type = discount_type;
    }
}
