package com.brinero.sharedpos.modules.visits.models;

/**
 * Holds one visit as text: its id, the client id and name, the user's phone and name, a status,
 * notes, and visit and assign dates. No method here assigns a field, so values come only from code
 * that sets the fields directly. Otherwise every getter returns null.
 */
public class Visite {
    private String id;
    private String client_id;
    private String client_name;
    private String user_phone;
    private String user_name;
    private String statue;
    private String notes;
    private String visit_date;
    private String assign_date;

    public Visite() {
    }

    public String getId() {
        return id;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getStatue() {
        return statue;
    }

    public String getNotes() {
        return notes;
    }

    public String getVisit_date() {
        return visit_date;
    }

    public String getAssign_date() {
        return assign_date;
    }
}
