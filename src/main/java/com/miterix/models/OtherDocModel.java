/*
 * List reply carrying the validation and msg strings, plus a data array that Gson maps into
 * OtherDataModel entries.
 */
package com.miterix.models;

import java.util.List;

public class OtherDocModel {
    private String validation;
    private String msg;
    private List<OtherDataModel> data;

    public String getValidation() {
        return validation;
    }

    public String getMsg() {
        return msg;
    }

    public List<OtherDataModel> getData() {
        return data;
    }
}
