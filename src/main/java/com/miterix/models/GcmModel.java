package com.miterix.models;

/**
 * The reply's validation and msg, which every reply of the server carries.
 */
public class GcmModel {
    private String validation;
    private String msg;
}
