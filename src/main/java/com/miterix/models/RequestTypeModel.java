package com.miterix.models;

/**
 * The reply's validation and msg, which every reply of the server carries.
 */
public class RequestTypeModel {
    private String validation;
    private String msg;
}
