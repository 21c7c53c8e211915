package com.miterix.models;

/**
 * The reply to login and otpverify. A verified OTP also carries the client's usercode and first
 * name.
 */
public class LoginModel {
    private String validation;
    private String msg;
    private String usercode;
    private String fname;

    public String getValidation() {
        return validation;
    }

    public String getMsg() {
        return msg;
    }

    public String getUsercode() {
        return usercode;
    }

    public String getFname() {
        return fname;
    }
}
