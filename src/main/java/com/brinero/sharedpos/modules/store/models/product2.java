package com.brinero.sharedpos.modules.store.models;

/**
 * Carries a stock item with every field as a String, prices, quantity and id included, so values
 * stay exactly as the given text. Any arithmetic needs the caller to parse them first, and text
 * that isn't a number is kept and fails only at that parse. It has the fields of product except
 * itemid and image. Getters and setters pass values through unchanged, and each field is null
 * until its setter is called; the public no-argument constructor lets them be set one at a time.
 */
public class product2 {
    private String id;
    private String code_id;
    private String name;
    private String description;
    private String buyprice;
    private String sellprice;
    private String sellprice2;
    private String sellprice3;
    private String quantity;
    private String expiredate;
    private String category;

    public product2() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public String getBuyprice() {
        return buyprice;
    }

    public void setBuyprice(String buyprice) {
        this.buyprice = buyprice;
    }

    public String getSellprice() {
        return sellprice;
    }

    public void setSellprice(String sellprice) {
        this.sellprice = sellprice;
    }

    public String getSellprice2() {
        return sellprice2;
    }

    public void setSellprice2(String sellprice2) {
        this.sellprice2 = sellprice2;
    }

    public String getSellprice3() {
        return sellprice3;
    }

    public void setSellprice3(String sellprice3) {
        this.sellprice3 = sellprice3;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getExpiredate() {
        return expiredate;
    }

    public void setExpiredate(String expiredate) {
        this.expiredate = expiredate;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
