/*
 * One notification as Gson maps it, with noti_title and noti_desc renamed to camel-case fields by
 * @SerializedName.
 */
package com.miterix.models;

import com.google.gson.annotations.SerializedName;

public class NotiDataModel {
    @SerializedName("noti_title")
    private String notiTitle;
    @SerializedName("noti_desc")
    private String notiDesc;

    public String getNotiTitle() {
        return notiTitle;
    }

    public String getNotiDesc() {
        return notiDesc;
    }
}
