/*
 * Holds one profile as four strings and three int ids, each with a getter and setter; the fields
 * are declared below the accessors, which Java allows because a field's position in a class does
 * not affect access to it.
 */
package com.dorrobex.taskty.models;

public class ProfileModel {
    int Id;
    String FullName;
    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    /**
     * CityId and AreaId are ints here, unlike the string ids in the other models, so an id that
     * was never set reads as 0 rather than null.
     */
    public int getCityId() {
        return CityId;
    }

    public void setCityId(int cityId) {
        CityId = cityId;
    }

    public int getAreaId() {
        return AreaId;
    }

    public void setAreaId(int areaId) {
        AreaId = areaId;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    String Mobile;


    int CityId;
    int AreaId;

    String Address;

    String Email;
}
