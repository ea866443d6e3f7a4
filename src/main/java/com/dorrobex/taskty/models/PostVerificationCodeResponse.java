/*
 * Holds two strings whose JSON keys are fixed by Gson's SerializedName annotations as codeId and
 * customerGuid; the Customerid getter and setter read and write the CustomerGuid field.
 */
package com.dorrobex.taskty.models;

import com.google.gson.annotations.SerializedName;

public class PostVerificationCodeResponse {
    @SerializedName("codeId")
    String codeId;
    @SerializedName("customerGuid")
    String CustomerGuid;

    public String getCustomerid() {
        return CustomerGuid;
    }

    public void setCustomerid(String customerid) {
        CustomerGuid = customerid;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }
}
