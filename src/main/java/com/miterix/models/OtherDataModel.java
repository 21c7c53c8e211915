/*
 * One document entry as Gson maps it, with doc_details and file_path read from their snake_case
 * JSON keys.
 */
package com.miterix.models;

import com.google.gson.annotations.SerializedName;

public class OtherDataModel {
    @SerializedName("doc_details")
    private String docDetails;
    @SerializedName("file_path")
    private String filePath;

    public String getDocDetails() {
        return docDetails;
    }

    public String getFilePath() {
        return filePath;
    }
}
