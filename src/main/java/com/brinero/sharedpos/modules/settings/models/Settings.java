package com.brinero.sharedpos.modules.settings.models;

/**
 * Holds a shop's settings as a plain bean: name, tax number, notes, address, phone, an image as
 * raw bytes and a tax_added value. Nothing is checked or converted, so tax_num and tax_added stay
 * strings. setImage keeps the array it is given rather than a copy, and every field is null until
 * set. The public no-argument constructor and the get/set pairs let the fields be filled one at a
 * time.
 */
public class Settings {
    private String name;
    private String tax_num;
    private String notes;
    private String address;
    private String phone;
    private byte[] image;
    private String tax_added;

    public Settings() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTax_num() {
        return tax_num;
    }

    public void setTax_num(String tax_num) {
        this.tax_num = tax_num;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getTax_added() {
        return tax_added;
    }

    public void setTax_added(String tax_added) {
        this.tax_added = tax_added;
    }
}
