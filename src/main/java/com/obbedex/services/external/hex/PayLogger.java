package com.obbedex.services.external.hex;

/** The pay layer's name for the SDK's log (MumuLogger). */
public final class PayLogger {

    private PayLogger() {
    }

    public static void log(String msg) {
        MumuLogger.logDebug(msg);
    }

    public static void info(String msg) {
        MumuLogger.logDebug(msg);
    }

    public static void error(String msg) {
        MumuLogger.logError(msg);
    }
}
