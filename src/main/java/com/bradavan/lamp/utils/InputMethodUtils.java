/*
 * Shows or hides the soft keyboard for one text field.
 */
package com.bradavan.lamp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils {

    public static void showOrHideInputMethod(Activity activity, EditText editText, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // Focus comes first, as showSoftInput acts on the view that holds input focus.
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding goes by the window token, so the field need not hold focus.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
