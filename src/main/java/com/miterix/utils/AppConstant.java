package com.miterix.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppConstant {
    /**
     * The server's base URL, the one setting of the app. By default it is the stand-in server of
     * stubs/ on this machine; a run that starts the stand-in on another port points it there.
     * AppInterface's paths resolve under it, so it ends with a slash.
     */
    public static String BASE_URL = "http://127.0.0.1:8080/";
    private static Retrofit retrofit;

    public static Retrofit getService() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(BASE_URL)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
