package com.dorrobex.taskty.models;

/**
 * One slide of the home banner pager. The offer id is kept as text, so a slide with no offer holds
 * "null".
 */
public class BannerModel {
    int id;
    String serviceOfferId;
    String slideImage;
    String slideTitle;

    public void setId(int id) {
        this.id = id;
    }

    public String getServiceOfferId() {
        return serviceOfferId;
    }

    public void setServiceOfferId(String serviceOfferId) {
        this.serviceOfferId = serviceOfferId;
    }

    public String getSlideImage() {
        return slideImage;
    }

    public void setSlideImage(String slideImage) {
        this.slideImage = slideImage;
    }

    public void setSlideTitle(String slideTitle) {
        this.slideTitle = slideTitle;
    }
}
