/*
 * List reply carrying the validation and msg strings, plus a data array that Gson maps into
 * UserDataModel entries.
 */
package com.miterix.models;

import java.util.List;

public class UsersModel {
    private String validation;
    private String msg;
    private List<UserDataModel> data;

    public String getValidation() {
        return validation;
    }

    public String getMsg() {
        return msg;
    }

    public List<UserDataModel> getData() {
        return data;
    }
}
