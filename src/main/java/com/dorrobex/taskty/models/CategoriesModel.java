package com.dorrobex.taskty.models;

/**
 * One service category of the home grid. The two flags decide where a tap leads: the category's
 * offers, or its details with or without a price list.
 */
public class CategoriesModel {
    int categoryId;
    String name;
    String photo;
    boolean hasOffer;
    boolean hasPriceList;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public boolean isHasOffer() {
        return hasOffer;
    }

    public void setHasOffer(boolean hasOffer) {
        this.hasOffer = hasOffer;
    }

    public boolean isHasPriceList() {
        return hasPriceList;
    }

    public void setHasPriceList(boolean hasPriceList) {
        this.hasPriceList = hasPriceList;
    }
}
