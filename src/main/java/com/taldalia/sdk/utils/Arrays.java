package com.taldalia.sdk.utils;

public class Arrays {

    /**
     * True when arr holds a string equal to v.
     */
    public static boolean contain(String[] arr, String v) {
        for (String s : arr) {
            if (s.equals(v)) {
                return true;
            }
        }
        return false;
    }
}
