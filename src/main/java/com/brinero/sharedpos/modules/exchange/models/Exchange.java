/*
 * Holds one stock-transfer order as it is stored in the cloud: the two shops by phone and by name,
 * plus three stage fields. exchange.goContinue writes these same keys with every stage set to "0",
 * and Exchangereport reads id, fromname and toname.
 */
package com.brinero.sharedpos.modules.exchange.models;

/**
 * A stock-transfer order between two shops: Exchange/<admin>/<id>, where id is its creation time
 * (ddMMyyyyhhmmss). statue, minus and delivered are the stages' codes; products are read apart.
 */
public class Exchange {
    private String id;
    /**
     * This holds the phone of the sending shop; the shop's display name is kept separately in
     * fromname.
     */
    private String from;
    /**
     * This holds the phone of the receiving shop, and toname holds its name.
     */
    private String to;
    private String fromname;
    private String toname;
    private String statue;
    private String minus;
    private String delivered;

    /**
     * This is the no-argument constructor that a bean mapper such as Firebase's getValue needs in
     * order to build the object.
     */
    public Exchange() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFromname() {
        return fromname;
    }

    public void setFromname(String fromname) {
        this.fromname = fromname;
    }

    public String getToname() {
        return toname;
    }

    public void setToname(String toname) {
        this.toname = toname;
    }

    public String getStatue() {
        return statue;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }

    public String getMinus() {
        return minus;
    }

    public void setMinus(String minus) {
        this.minus = minus;
    }

    public String getDelivered() {
        return delivered;
    }

    public void setDelivered(String delivered) {
        this.delivered = delivered;
    }
}
