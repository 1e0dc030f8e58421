/*
 * Short toasts made with Init.context, so any code can show one without an activity.
 */
package com.bradavan.lamp.utils;

import android.widget.Toast;

public class ToastUtils {

    public static void showToast(int resId) {
        Toast.makeText(Init.context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        Toast.makeText(Init.context, msg, Toast.LENGTH_SHORT).show();
    }
}
