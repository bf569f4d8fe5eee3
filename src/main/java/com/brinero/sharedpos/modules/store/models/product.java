package com.brinero.sharedpos.modules.store.models;

/**
 * Holds one stock item with typed values: id and itemid as ints, and buy price, three sell prices
 * and quantity as doubles, so quantities may be fractional. code_id, name, description, expiredate
 * and category are text, and the picture is raw bytes. Accessors store and return values unchanged
 * with no checks, so negative prices or quantities are kept, and setImage keeps a reference to the
 * caller's array. Numbers default to zero and objects to null until set. product2 carries the same
 * fields except itemid and image, all as strings, so moving values between them means parsing or
 * formatting.
 */
public class product {
    private int id;
    private String code_id;
    private String name;
    private String description;
    private double buyprice;
    private double sellprice;
    private double quantity;
    private String expiredate;
    private int itemid;
    private byte[] image;
    private String category;
    private double sellprice2;
    private double sellprice3;

    public product() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public double getBuyprice() {
        return buyprice;
    }

    public void setBuyprice(double buyprice) {
        this.buyprice = buyprice;
    }

    public double getSellprice() {
        return sellprice;
    }

    public void setSellprice(double sellprice) {
        this.sellprice = sellprice;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(String expiredate) {
        this.expiredate = expiredate;
    }

    public int getItemid() {
        return itemid;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getSellprice2() {
        return sellprice2;
    }

    public void setSellprice2(double sellprice2) {
        this.sellprice2 = sellprice2;
    }

    public double getSellprice3() {
        return sellprice3;
    }

    public void setSellprice3(double sellprice3) {
        this.sellprice3 = sellprice3;
    }
}
