package com.melvivan.base.utils;

public class FloatUtils {

    /**
     * True for a plain whole number of digits, e.g. "12"; false for "", "1.5" or "-3".
     */
    public static boolean isNumeric(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal within 1e-6.
     */
    public static boolean isEqual(float a, float b) {
        return Math.abs(a - b) < 1e-6f;
    }
}
