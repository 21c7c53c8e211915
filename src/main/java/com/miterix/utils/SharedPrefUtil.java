package com.miterix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored strings, such as USERCODE and FIRST_NAME, which sign-in stores.
 */
public class SharedPrefUtil {
    private final SharedPreferences preferences;

    public SharedPrefUtil(Context context) {
        preferences = context.getSharedPreferences("ktconsultancy", Context.MODE_PRIVATE);
    }

    /**
     * Gives "" for a key that was never stored.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
