/*
 * Client record with numeric balances, in the form omlatransactions.client reads from SQLite,
 * taking columns 0 to 14 in field order from id to mandoop. clientRecord turns it into strings for
 * Firebase, and omla2 carries the same fields as text.
 */
package com.brinero.sharedpos.modules.omla.models;

public class omla {
    private String id;
    private String name;
    private String address;
    private String phone;
    private String notes;
    private double hasmoney;
    /**
     * Balance the client owes. A payment lowers it by the amount, rounded to 3 places, so 150.5
     * minus 50 gives 100.5. The account screen shows this value as the balance.
     */
    private double paymoney;
    private double maxnotpaid;
    private String addedby;
    /**
     * clientRecord always writes "1" for this, whatever the field holds.
     */
    private String uploaded;
    /**
     * An int here but text in omla2 and in clientRecord, where 5 becomes "5".
     */
    private int maxinvoices;
    /**
     * Already text, yet clientRecord still concatenates it, so a null tax is written as "null".
     */
    private String tax;
    /**
     * Latitude and longitude as doubles; clientRecord writes them as their Double text, 0.0 when
     * unset.
     */
    private double lat;
    private double lng;
    private String mandoop;

    public omla() {
    }

    public String getId() {
        return id;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public double getHasmoney() {
        return hasmoney;
    }

    public void setHasmoney(double hasmoney) {
        this.hasmoney = hasmoney;
    }

    public double getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(double paymoney) {
        this.paymoney = paymoney;
    }

    public double getMaxnotpaid() {
        return maxnotpaid;
    }

    public void setMaxnotpaid(double maxnotpaid) {
        this.maxnotpaid = maxnotpaid;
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

    public int getMaxinvoices() {
        return maxinvoices;
    }

    public void setMaxinvoices(int maxinvoices) {
        this.maxinvoices = maxinvoices;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getMandoop() {
        return mandoop;
    }

    public void setMandoop(String mandoop) {
        this.mandoop = mandoop;
    }
}
