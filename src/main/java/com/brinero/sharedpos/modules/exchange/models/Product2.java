/*
 * Holds one product line of a transfer order: the local product code, its name at the time the
 * line was added, and the quantity as typed.
 */
package com.brinero.sharedpos.modules.exchange.models;

/** One product line of an exchange order: Exchange/<admin>/<id>/products/<key>. */
public class Product2 {
    private String code_id;
    private String name;
    /**
     * This is kept as text, exactly as add_product accepted it, for example "3" or "2.5".
     */
    private String quantity;

    public Product2() {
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

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
