/*
 * One entry in a client's account with numeric amounts, read by readTransactions from columns 0 to
 * 8 in field order. Its process text decides how it counts toward the balance: value is used for
 * payments and returns, and notpaid for purchases, credits and corrections.
 */
package com.brinero.sharedpos.modules.omlatransactions.models;

public class omlatransaction {
    private String id;
    private String date;
    private String name;
    /**
     * Empty for a payment made from the account screen, since such a payment belongs to no
     * invoice.
     */
    private String invoiceId;
    private double value;
    /**
     * Zero for a payment. For a correction it replaces the running balance outright.
     */
    private double notpaid;
    private String process;
    private String addedby;
    private String uploaded;

    public omlatransaction() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getNotpaid() {
        return notpaid;
    }

    public void setNotpaid(double notpaid) {
        this.notpaid = notpaid;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getAddedby() {
        return addedby;
    }

    public void setAddedby(String addedby) {
        this.addedby = addedby;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }
}
