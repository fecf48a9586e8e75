/*
 * Returns true if the array is null or any element is null or empty. A call with no arguments
 * returns false.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

public class EmptyChecker {

    public static boolean isAnyEmpty(String... params) {
        if (params == null) {
            return true;
        }
        for (String param : params) {
            if (TextUtils.isEmpty(param)) {
                return true;
            }
        }
        return false;
    }
}
