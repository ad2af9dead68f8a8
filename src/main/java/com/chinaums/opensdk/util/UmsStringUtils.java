package com.chinaums.opensdk.util;

public final class UmsStringUtils {

    private UmsStringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * True when the text holds more than white space.
     */
    public static boolean hasValue(String s) {
        // Unlike isNotEmpty, a string of only white space counts as having no value.
        return s != null && s.trim().length() > 0;
    }
}
