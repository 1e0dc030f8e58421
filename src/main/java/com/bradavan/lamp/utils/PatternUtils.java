/*
 * Email test: word characters, '.', '+' or '-', an '@', then dot-separated domain labels; null is
 * false.
 */
package com.bradavan.lamp.utils;

import java.util.regex.Pattern;

public class PatternUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
