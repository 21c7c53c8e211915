/*
 * One row of a document list as Gson maps it. @SerializedName ties filePath and feeStatus to their
 * snake_case JSON keys, while title, type and allow_download match their keys directly. Every
 * value, the fee and download flags included, stays a string.
 */
package com.miterix.models;

import com.google.gson.annotations.SerializedName;

public class GstItrDataModel {
    private String title;
    private String type;
    @SerializedName("file_path")
    private String filePath;
    @SerializedName("fee_status")
    private String feeStatus;
    private String allow_download;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFeeStatus() {
        return feeStatus;
    }

    public String getAllow_download() {
        return allow_download;
    }
}
