/*
 * Holds one banner entry as six strings, set together by the constructor and then read or changed
 * one at a time through paired getters and setters. The class is Serializable and every field is a
 * String, so an instance can go whole through Java serialization.
 */
package com.dorrobex.taskty.models;

import java.io.Serializable;

public class BannerDataModel implements Serializable {
    String id;
    String category_id;
    String image;
    String price;
    String price_label;
    /**
     * The constructor and setTitle assign this capitalised field without this., which works
     * because the parameter is lower-case title and does not shadow it.
     */
    String Title;


    public BannerDataModel(String id, String category_id, String image, String price, String price_label, String title) {
        this.id = id;
        this.category_id = category_id;
        this.image = image;
        this.price = price;
        this.price_label = price_label;
        Title = title;


    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPrice_label(String price_label) {
        this.price_label = price_label;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getId() {
        return id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_label() {
        return price_label;
    }

    public String getTitle() {
        return Title;
    }
}
