/*
 * Carries ten strings set once by its constructor and has no accessors, so they can be read only
 * through direct field access within the package or by reflection; CodeCount is held as a String,
 * not a number.
 */
package com.dorrobex.taskty.models;

public class PostVerificationCodeBody {
    String customerGuid;
    String CustomerFullName;
    String Mobile;
    String CityId;
    String AreaId;
    String Telephone;
    String Email;
    String Address;
    String ApiSource;
    String CodeCount;

    public PostVerificationCodeBody(String customerGuid, String customerFullName, String mobile, String cityId, String areaId, String telephone, String email, String address, String apiSource, String codeCount) {
        this.customerGuid = customerGuid;
        CustomerFullName = customerFullName;
        Mobile = mobile;
        CityId = cityId;
        AreaId = areaId;
        Telephone = telephone;
        Email = email;
        Address = address;
        ApiSource = apiSource;
        CodeCount = codeCount;
    }
}
