/*
 * Holds three strings set by its constructor; only getExpiryDate reshapes a value.
 */
package com.dorrobex.taskty.models;

public class RechargeModel {
    String ExpiryDate;

    public RechargeModel(String expiryDate, String walletPromoAmount, String code) {
        ExpiryDate = expiryDate;
        WalletPromoAmount = walletPromoAmount;
        Code = code;
    }

    /**
     * Returns the text before the first upper-case T, as DiscountModel does; a null ExpiryDate
     * throws NullPointerException.
     */
    public String getExpiryDate() {
        return ExpiryDate.split("T")[0];
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }

    public String getWalletPromoAmount() {
        return WalletPromoAmount;
    }

    public void setWalletPromoAmount(String walletPromoAmount) {
        WalletPromoAmount = walletPromoAmount;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    /**
     * Declared below the methods, yet the constructor assigns these two just as it does
     * ExpiryDate.
     */
    String WalletPromoAmount;
    String Code;
}
