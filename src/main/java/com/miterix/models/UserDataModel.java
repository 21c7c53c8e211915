package com.miterix.models;

public class UserDataModel {
    private String id;
    private String fname;
    private String emailid;

    public String getId() {
        return id;
    }

    public String getFname() {
        return fname;
    }

    public String getEmailid() {
        return emailid;
    }

    /**
     * The spinner of UploadDocsFragment shows each user by this name.
     */
    @Override
    public String toString() {
        return fname;
    }
}
