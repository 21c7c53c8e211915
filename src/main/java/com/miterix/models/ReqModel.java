/*
 * Reply of which only the validation string is mapped.
 */
package com.miterix.models;

public class ReqModel {
    private String validation;

    public String getValidation() {
        return validation;
    }
}
