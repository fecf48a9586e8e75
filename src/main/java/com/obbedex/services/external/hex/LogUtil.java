package com.obbedex.services.external.hex;

/** The views' name for the SDK's log (MumuLogger). */
public class LogUtil {

    public static void logException(Throwable e) {
        MumuLogger.logException(e);
    }
}
