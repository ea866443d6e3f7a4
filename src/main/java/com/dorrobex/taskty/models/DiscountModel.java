/*
 * Carries one discount record as five strings; only the expiry getter reshapes its value, and
 * every other accessor passes values through unchanged.
 */
package com.dorrobex.taskty.models;

public class DiscountModel {
    String Code;
    String Name;
    String DiscountPercentage;
    String ExpiryDate;
    String amount;

    public DiscountModel(String code, String name, String discountPercentage, String expiryDate, String amount) {
        Code = code;
        Name = name;
        DiscountPercentage = discountPercentage;
        ExpiryDate = expiryDate;
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDiscountPercentage() {
        return DiscountPercentage;
    }

    public void setDiscountPercentage(String discountPercentage) {
        DiscountPercentage = discountPercentage;
    }

    /**
     * Returns the text before the first T, so a stored value of the form dateTtime yields only the
     * date part, and a value with no T comes back whole; split treats "T" as a regex matching only
     * an upper-case T, and a null ExpiryDate throws NullPointerException.
     */
    public String getExpiryDate() {
      return ExpiryDate.split("T")[0];
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }
}
