/*
 * Holds two strings with accessors; the Customerid getter and setter are backed by the
 * CustomerGuid field.
 */
package com.dorrobex.taskty.models;

public class PostOrderResponse {
    String Id;
    String CustomerGuid;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getCustomerid() {
        return CustomerGuid;
    }

    public void setCustomerid(String customerid) {
        CustomerGuid = customerid;
    }
}
