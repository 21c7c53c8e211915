/*
 * List reply carrying the validation and msg strings, plus a data array that Gson maps into
 * GstItrDataModel rows.
 */
package com.miterix.models;

import java.util.List;

public class GstItrModel {
    private String validation;
    private String msg;
    private List<GstItrDataModel> data;

    public String getValidation() {
        return validation;
    }

    public String getMsg() {
        return msg;
    }

    public List<GstItrDataModel> getData() {
        return data;
    }
}
