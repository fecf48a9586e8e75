package com.obbedex.services.external.hex;

import android.util.Log;

/** The pay layer's log. */
public final class PayLogger {
    private static final String TAG = "PayLogger";

    private PayLogger() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
