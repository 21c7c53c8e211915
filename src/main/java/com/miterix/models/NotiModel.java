/*
 * List reply carrying the validation and msg strings, plus a data array that Gson maps into
 * NotiDataModel entries.
 */
package com.miterix.models;

import java.util.List;

public class NotiModel {
    private String validation;
    private String msg;
    private List<NotiDataModel> data;

    public String getValidation() {
        return validation;
    }

    public String getMsg() {
        return msg;
    }

    public List<NotiDataModel> getData() {
        return data;
    }
}
