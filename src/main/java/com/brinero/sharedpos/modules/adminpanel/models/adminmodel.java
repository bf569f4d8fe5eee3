/*
 * Holds an admin's id, name, phone, database url and database update text as plain fields with
 * getters and setters. SheredPrefranseHelper saves it as JSON under the admin key, and the
 * no-argument constructor lets Gson build it again when that key is read back.
 */
package com.brinero.sharedpos.modules.adminpanel.models;

public class adminmodel {
    private String id;
    private String name;
    private String phone;
    private String databaseurl;
    private String databaseupdate;

    public adminmodel() {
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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
