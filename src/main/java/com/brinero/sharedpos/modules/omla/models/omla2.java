/*
 * Same client fields as omla, with every value held as text. After a payment or a removal,
 * omlatransactions builds one with only id and paymoney set and passes it to
 * DataBaseHelper.updateData, so in that use every other field stays null.
 */
package com.brinero.sharedpos.modules.omla.models;

public class omla2 {
    /**
     * Names the client row whose balance updateData replaces in that use.
     */
    private String id;
    private String name;
    private String address;
    private String phone;
    private String notes;
    private String hasmoney;
    /**
     * Balance as text made by concatenation: a double 100.5 arrives as "100.5", and a recounted
     * balance of 150 as "150.0".
     */
    private String paymoney;
    private String maxnotpaid;
    private String addedby;
    private String uploaded;
    /**
     * Text form of omla's int maxinvoices, the way clientRecord writes it, so 5 is "5".
     */
    private String maxinvoices;
    private String tax;
    /**
     * Coordinates as text, where omla keeps them as doubles.
     */
    private String lat;
    private String lng;
    private String mandoop;

    public omla2() {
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

    public String getHasmoney() {
        return hasmoney;
    }

    public void setHasmoney(String hasmoney) {
        this.hasmoney = hasmoney;
    }

    public String getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(String paymoney) {
        this.paymoney = paymoney;
    }

    public String getMaxnotpaid() {
        return maxnotpaid;
    }

    public void setMaxnotpaid(String maxnotpaid) {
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

    public String getMaxinvoices() {
        return maxinvoices;
    }

    public void setMaxinvoices(String maxinvoices) {
        this.maxinvoices = maxinvoices;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getMandoop() {
        return mandoop;
    }

    public void setMandoop(String mandoop) {
        this.mandoop = mandoop;
    }
}
