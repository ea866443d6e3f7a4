/*
 * An area's id and display name, as plain fields with a getter and a setter each and no checks.
 */
package com.dorrobex.taskty.models;

public class AreaModel {
    String id;
    String areaName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
