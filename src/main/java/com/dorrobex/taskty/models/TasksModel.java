package com.dorrobex.taskty.models;

import java.io.Serializable;

/**
 * One service offer as the portal sends it. Serializable, since screens pass it to each other in
 * argument bundles. Every value is kept as the text the server sent, so a JSON null arrives as
 * "null".
 */
public class TasksModel implements Serializable {
    String Id;
    String Title;
    String Description;
    String Image;
    String Price;
    String PriceLabel;
    String ServiceCategoryId;
    String OfferUrl;
    String AppTestimonial;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        Price = price;
    }

    public String getPriceLabel() {
        return PriceLabel;
    }

    public void setPriceLabel(String priceLabel) {
        PriceLabel = priceLabel;
    }

    public String getServiceCategoryId() {
        return ServiceCategoryId;
    }

    public void setServiceCategoryId(String serviceCategoryId) {
        ServiceCategoryId = serviceCategoryId;
    }

    public String getOfferUrl() {
        return OfferUrl;
    }

    public void setOfferUrl(String offerUrl) {
        OfferUrl = offerUrl;
    }

    public String getAppTestimonial() {
        return AppTestimonial;
    }

    public void setAppTestimonial(String appTestimonial) {
        AppTestimonial = appTestimonial;
    }
}
