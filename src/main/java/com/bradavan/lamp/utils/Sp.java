package com.bradavan.lamp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences. Reached through Init.context, so it works before any activity;
 * a missing string reads as "" and a missing boolean as false.
 */
public class Sp {
    private final SharedPreferences sp;

    private Sp(Context context) {
        sp = context.getSharedPreferences("lamp", Context.MODE_PRIVATE);
    }

    public static Sp getSpInstance() {
        return new Sp(Init.context);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
