/*
 * Holds one order record, mostly as strings, filled by one of two long positional constructors and
 * then read or changed through per-field getters and setters. The two constructors fill different
 * price fields: the first stores the total as the string TotalPrice along with the discount
 * strings, and the second stores it as the double _totalPrice along with PaidAmount. Which getter
 * returns a value therefore depends on which constructor built the object, and fields that a
 * constructor does not assign stay null, or 0.0 for _totalPrice. VerificationCode, ApiSource and
 * customerGuid are set only through their setters.
 */
package com.dorrobex.taskty.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Every field is a String, int, double or ArrayList<String>, all serializable types, so Java
 * serialization can write the whole object, picture list included.
 */
public class InProgressModel implements Serializable {


    int _Id;
    int _serviceOfferId;
    /**
     * Read and written only through getCustomerId and setCustomerId; neither constructor assigns
     * it, so it stays null until the setter runs.
     */
    String customerGuid;
    int _serviceProviderId;
    int _orderStatusId;
    int _serviceCategoryId;
    String _paidAmount;
    String _total;
    /**
     * Numeric total, assigned only by the second constructor and set_totalPrice; it is separate
     * from the string TotalPrice, and setting one leaves the other unchanged.
     */
    double _totalPrice;

    /**
     * Returns 0.0 for an object built by the first constructor unless set_totalPrice was called,
     * because Java zero-initialises double fields.
     */
    public double get_totalPrice() {
        return _totalPrice;
    }

    public void set_totalPrice(double _totalPrice) {
        this._totalPrice = _totalPrice;
    }

    int _orderNumber;
    /**
     * Starts as an empty list, but both constructors replace it with the list passed in and keep
     * that same reference, so later changes to the caller's list show here, and a null argument
     * leaves Pictures null.
     */
    ArrayList<String> Pictures=new ArrayList<String>();

    /**
     * Each string field from here to DiscountAmount is filled by a constructor parameter with a
     * matching name, except that only the first constructor sets TotalPrice, DiscountPercent and
     * DiscountAmount, and only the second sets PaidAmount.
     */
    String CustomerRequestCancel;
    String CustomerRequestChangeDate;
    String Id;
    String OrderNumber;
    String Mobile;
    String Telephone;
    /**
     * Exposed as getAddress and setAddress rather than under its own name.
     */
    String CustomAddress;
    String CityId;
    String AreaId;
    String Area;
    String ServiceCategoryId;
    String ServiceOfferId;
    String ServiceProviderId;
    String CheckingDate;
    String AlternativeDate;
    String StartDate;
    String EndDate;
    String OrderStatusId;
    String OrderSourceId;
    String OrderChannelId;
    /**
     * Objects built by the second constructor keep this null and hold their total in _totalPrice
     * instead.
     */
    String TotalPrice;
    String TransportationFees;
    String FeedbackDescription;
    String OrderRating;
    String Notes;
    String IsBlackList;
    String FullName;
    String SpMobile;
    String OfferTitle;
    String OfferImage;
    String PlaceOfExecution;
    String OrderDate;
    String OrderTime;
    String PaidAmount;
    /**
     * Reached through getDiscountPercentage and setDiscountPercentage; DiscountAmount has a getter
     * but no setter, so after construction it can change only through direct field access within
     * the package.
     */
    String DiscountPercent;
    String DiscountAmount;

    /**
     * Null for objects built by the second constructor, which takes no discount arguments.
     */
    public String getDiscountPercentage() {
        return DiscountPercent;
    }

    public String getDiscountAmount() {
        return DiscountAmount;
    }

    public void setDiscountPercentage(String discountPercentage) {
        DiscountPercent = discountPercentage;
    }

    /**
     * Neither constructor takes these two; they stay null until setVerificationCode or
     * setApiSource is called.
     */
    String VerificationCode;
    String ApiSource;

    /**
     * Takes 37 positional arguments, and callers must keep this exact order, because most
     * parameters are Strings and a swapped pair still compiles. The total arrives as a String and
     * goes to TotalPrice, the two discount strings come just before pictures, and no paid amount
     * is taken. The other constructor takes 35 arguments, so the compiler always tells the two
     * apart by argument count.
     */
    public InProgressModel(String customerRequestCancel, String customerRequestChangeDate, String id, String orderNumber, String customerGuid, String mobile, String telephone, String customAddress, String cityId, String areaId, String area, String serviceCategoryId, String serviceOfferId, String serviceProviderId, String checkingDate, String alternativeDate, String startDate, String endDate, String orderStatusId, String orderSourceId, String orderChannelId, String totalPrice, String transportationFees, String feedbackDescription, String orderRating, String notes, String isBlackList, String fullName, String spMobile, String offerTitle, String offerImage, String placeOfExecution, String orderDate, String orderTime, String discountPercent, String discountAmount, ArrayList<String> pictures) {
        CustomerRequestCancel = customerRequestCancel;
        CustomerRequestChangeDate = customerRequestChangeDate;
        Id = id;
        OrderNumber = orderNumber;
        Mobile = mobile;
        Telephone = telephone;
        CustomAddress = customAddress;
        CityId = cityId;
        AreaId = areaId;
        Area = area;
        ServiceCategoryId = serviceCategoryId;
        ServiceOfferId = serviceOfferId;
        ServiceProviderId = serviceProviderId;
        CheckingDate = checkingDate;
        AlternativeDate = alternativeDate;
        StartDate = startDate;
        EndDate = endDate;
        OrderStatusId = orderStatusId;
        OrderSourceId = orderSourceId;
        OrderChannelId = orderChannelId;
        TotalPrice = totalPrice;
        TransportationFees = transportationFees;
        FeedbackDescription = feedbackDescription;
        OrderRating = orderRating;
        Notes = notes;
        IsBlackList = isBlackList;
        FullName = fullName;
        SpMobile = spMobile;
        OfferTitle = offerTitle;
        OfferImage = offerImage;
        PlaceOfExecution = placeOfExecution;
        OrderDate = orderDate;
        OrderTime = orderTime;
        Pictures = pictures;
        DiscountPercent=discountPercent;
        DiscountAmount=discountAmount;
    }

    /**
     * Takes 35 positional arguments with no customer id; the total arrives as a double and goes to
     * _totalPrice, leaving TotalPrice null, and pictures comes before paidAmount here, whereas in
     * the first constructor the discount strings precede pictures.
     */
    public InProgressModel(String customerRequestCancel, String customerRequestChangeDate, String id, String orderNumber, String mobile, String telephone, String customAddress, String cityId, String areaId, String area, String serviceCategoryId, String serviceOfferId, String serviceProviderId, String checkingDate, String alternativeDate, String startDate, String endDate, String orderStatusId, String orderSourceId, String orderChannelId, double totalPrice, String transportationFees, String feedbackDescription, String orderRating, String notes, String isBlackList, String fullName, String spMobile, String offerTitle, String offerImage, String placeOfExecution, String orderDate, String orderTime, ArrayList<String> pictures, String paidAmount) {
        CustomerRequestCancel = customerRequestCancel;
        CustomerRequestChangeDate = customerRequestChangeDate;
        Id = id;
        OrderNumber = orderNumber;
        Mobile = mobile;
        Telephone = telephone;
        CustomAddress = customAddress;
        CityId = cityId;
        AreaId = areaId;
        Area = area;
        ServiceCategoryId = serviceCategoryId;
        ServiceOfferId = serviceOfferId;
        ServiceProviderId = serviceProviderId;
        CheckingDate = checkingDate;
        AlternativeDate = alternativeDate;
        StartDate = startDate;
        EndDate = endDate;
        OrderStatusId = orderStatusId;
        OrderSourceId = orderSourceId;
        OrderChannelId = orderChannelId;
        _totalPrice = totalPrice;
        TransportationFees = transportationFees;
        FeedbackDescription = feedbackDescription;
        OrderRating = orderRating;
        Notes = notes;
        IsBlackList = isBlackList;
        FullName = fullName;
        SpMobile = spMobile;
        OfferTitle = offerTitle;
        OfferImage = offerImage;
        PlaceOfExecution = placeOfExecution;
        OrderDate = orderDate;
        OrderTime = orderTime;
        Pictures = pictures;
        PaidAmount=paidAmount;
    }

    /**
     * Null unless the object came from the second constructor or setPaidAmount was called.
     */
    public String getPaidAmount() {
        return PaidAmount;
    }

    public void setPaidAmount(String paidAmount) {
        PaidAmount = paidAmount;
    }

    public String getNotes() {
        return Notes;
    }

    public String getCustomerRequestCancel() {
        return CustomerRequestCancel;
    }

    public void setCustomerRequestCancel(String customerRequestCancel) {
        CustomerRequestCancel = customerRequestCancel;
    }

    public String getCustomerRequestChangeDate() {
        return CustomerRequestChangeDate;
    }

    public void setCustomerRequestChangeDate(String customerRequestChangeDate) {
        CustomerRequestChangeDate = customerRequestChangeDate;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public String getCustomerId() {
        return customerGuid;
    }

    public void setCustomerId(String customerGuid) {
        this.customerGuid = customerGuid;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getTelephone() {
        return Telephone;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public String getAddress() {
        return CustomAddress;
    }

    public void setAddress(String address) {
        CustomAddress = address;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    public String getAreaId() {
        return AreaId;
    }

    public void setAreaId(String areaId) {
        AreaId = areaId;
    }

    public String getServiceCategoryId() {
        return ServiceCategoryId;
    }

    public void setServiceCategoryId(String serviceCategoryId) {
        ServiceCategoryId = serviceCategoryId;
    }

    public String getServiceOfferId() {
        return ServiceOfferId;
    }

    public void setServiceOfferId(String serviceOfferId) {
        ServiceOfferId = serviceOfferId;
    }

    public String getServiceProviderId() {
        return ServiceProviderId;
    }

    public void setServiceProviderId(String serviceProviderId) {
        ServiceProviderId = serviceProviderId;
    }

    public String getCheckingDate() {
        return CheckingDate;
    }

    public void setCheckingDate(String checkingDate) {
        CheckingDate = checkingDate;
    }

    public String getAlternativeDate() {
        return AlternativeDate;
    }

    public void setAlternativeDate(String alternativeDate) {
        AlternativeDate = alternativeDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public String getOrderStatusId() {
        return OrderStatusId;
    }

    public void setOrderStatusId(String orderStatusId) {
        OrderStatusId = orderStatusId;
    }

    public String getOrderSourceId() {
        return OrderSourceId;
    }

    public void setOrderSourceId(String orderSourceId) {
        OrderSourceId = orderSourceId;
    }

    public String getOrderChannelId() {
        return OrderChannelId;
    }

    public void setOrderChannelId(String orderChannelId) {
        OrderChannelId = orderChannelId;
    }

    /**
     * Returns only the string total; for objects built by the second constructor this is null
     * unless setTotalPrice was called, and get_totalPrice holds their total.
     */
    public String getTotalPrice() {
        return TotalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        TotalPrice = totalPrice;
    }

    public String getTransportationFees() {
        return TransportationFees;
    }

    public void setTransportationFees(String transportationFees) {
        TransportationFees = transportationFees;
    }

    public String getFeedbackDescription() {
        return FeedbackDescription;
    }

    public void setFeedbackDescription(String feedbackDescription) {
        FeedbackDescription = feedbackDescription;
    }

    public String getOrderRating() {
        return OrderRating;
    }

    public void setOrderRating(String orderRating) {
        OrderRating = orderRating;
    }

    public String getIsBlackList() {
        return IsBlackList;
    }

    public void setIsBlackList(String isBlackList) {
        IsBlackList = isBlackList;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getSpMobile() {
        return SpMobile;
    }

    public void setSpMobile(String spMobile) {
        SpMobile = spMobile;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object's pictures.
     */
    public ArrayList<String> getPictures() {
        return Pictures;
    }

    /**
     * Stores the given reference in place of the initial empty list; null is accepted, and
     * getPictures then returns null.
     */
    public void setPictures(ArrayList<String> pictures) {
        Pictures = pictures;
    }

    public String getOfferTitle() {
        return OfferTitle;
    }

    public void setOfferTitle(String offerTitle) {
        OfferTitle = offerTitle;
    }

    public String getOfferImage() {
        return OfferImage;
    }

    public void setOfferImage(String offerImage) {
        OfferImage = offerImage;
    }

    public String getPlaceOfExecution() {
        return PlaceOfExecution;
    }

    public void setPlaceOfExecution(String placeOfExecution) {
        PlaceOfExecution = placeOfExecution;
    }

    public String getOrderDate() {
        return OrderDate;
    }

    public void setOrderDate(String orderDate) {
        OrderDate = orderDate;
    }

    public String getOrderTime() {
        return OrderTime;
    }

    public void setOrderTime(String orderTime) {
        OrderTime = orderTime;
    }

    public String getVerificationCode() {
        return VerificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        VerificationCode = verificationCode;
    }

    public String getApiSource() {
        return ApiSource;
    }

    public void setApiSource(String apiSource) {
        ApiSource = apiSource;
    }
}
