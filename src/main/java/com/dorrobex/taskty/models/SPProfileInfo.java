/*
 * Holds three strings with getters and setters; Gson's SerializedName annotations map the JSON
 * keys FullName, NationalIdNumber and SpPicture onto fields with different Java names.
 */
package com.dorrobex.taskty.models;

import com.google.gson.annotations.SerializedName;

public class SPProfileInfo {
    /**
     * Renaming one of these fields keeps its JSON mapping, because Gson uses the annotation value
     * rather than the field name.
     */
    @SerializedName("FullName")
    String SPFullName;
    @SerializedName("NationalIdNumber")
    String SPNationalId;
    @SerializedName("SpPicture")
    String SPProfilePicture;

    public String getSPFullName() {
        return SPFullName;
    }

    public void setSPFullName(String SPFullName) {
        this.SPFullName = SPFullName;
    }

    public String getSPNationalId() {
        return SPNationalId;
    }

    public void setSPNationalId(String SPNationalId) {
        this.SPNationalId = SPNationalId;
    }

    public String getSPProfilePicture() {
        return SPProfilePicture;
    }

    public void setSPProfilePicture(String SPProfilePicture) {
        this.SPProfilePicture = SPProfilePicture;
    }
}
