package com.bradavan.lamp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

public class MyUtils {

    public static boolean isConnectNetWork() {
        ConnectivityManager cm = (ConnectivityManager) Init.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Moves the cursor to the end of the text.
     */
    public static void removeLast(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    public static String toLower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    /**
     * getdeviceinfo sends the device's key Base64-encoded; this gives back the key text.
     */
    public static String decode(String key) {
        if (key == null) {
            return null;
        }
        return new String(Base64.decode(key, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
