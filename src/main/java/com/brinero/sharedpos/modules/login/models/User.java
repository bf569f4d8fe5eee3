/*
 * Plain bean for a shop user account. addnewshop sets only name, phone and adminid before writing
 * it to Users/<phone>, so databaseurl and databaseupdate stay null in that record.
 */
package com.brinero.sharedpos.modules.login.models;

public class User {
    private String name;
    private String phone;
    /**
     * Id of the admin the shop belongs to; addnewshop copies it from the stored admin data.
     */
    private String adminid;
    private String databaseurl;
    private String databaseupdate;

    public User() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAdminid() {
        return adminid;
    }

    public void setAdminid(String adminid) {
        this.adminid = adminid;
    }

    public String getDatabaseurl() {
        return databaseurl;
    }

    public void setDatabaseurl(String databaseurl) {
        this.databaseurl = databaseurl;
    }

    public String getDatabaseupdate() {
        return databaseupdate;
    }

    public void setDatabaseupdate(String databaseupdate) {
        this.databaseupdate = databaseupdate;
    }
}
