/*
 * The SDK's log: every call writes one line under the tag "MumuSDK", its arguments joined by
 * spaces.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;
import android.util.Log;

public class MumuLogger {

    private static final String TAG = "MumuSDK";

    public static void logDebug(Object... args) {
        Log.d(TAG, TextUtils.join(" ", args));
    }

    public static void logWarn(Object... args) {
        Log.w(TAG, TextUtils.join(" ", args));
    }

    public static void logError(Object... args) {
        Log.e(TAG, TextUtils.join(" ", args));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "", e);
    }
}
