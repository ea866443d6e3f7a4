/*
 * Bundles thirteen strings, all set once by the constructor; the class has no getters or setters,
 * so the values can be read only through direct field access within the package or by reflection.
 */
package com.dorrobex.taskty.models;

public class PostOrderBody {
    String  customerGuid;
    String CustomerFullName;
    String Mobile;
    String CityId;
    String AreaId;
    String Telephone;
    String Email;
    String Address;
    String serviceCategoryId;
    String serviceOfferId;
    String RegistrationId;
    String ApiSource;
    String AdditionalMobile;

    /**
     * Every parameter is a String and they are positional, so arguments in the wrong order still
     * compile; the first parameter, customerid, goes into the field customerGuid.
     */
    public PostOrderBody(String customerid, String customerFullName, String mobile, String cityId, String areaId, String telephone, String email, String address, String serviceCategoryId, String serviceOfferId, String registrationId, String apiSource, String additionalMobile) {
        this.customerGuid = customerid;
        CustomerFullName = customerFullName;
        Mobile = mobile;
        CityId = cityId;
        AreaId = areaId;
        Telephone = telephone;
        Email = email;
        Address = address;
        this.serviceCategoryId = serviceCategoryId;
        this.serviceOfferId = serviceOfferId;
        RegistrationId = registrationId;
        ApiSource = apiSource;
        AdditionalMobile =additionalMobile;
    }
}
