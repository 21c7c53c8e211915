/*
 * Gson-mapped reply holding a validation flag and the due amount, both as strings.
 */
package com.miterix.models;

public class DueModel {
    private String validation;
    private String due_amount;

    public String getValidation() {
        return validation;
    }

    public String getDue_amount() {
        return due_amount;
    }
}
