/*
 * Plain holder for one city: its id, kept as text, and its display name, set and read through
 * accessors.
 */
package com.dorrobex.taskty.models;

public class CityModel {
    String id;
    String cityName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
