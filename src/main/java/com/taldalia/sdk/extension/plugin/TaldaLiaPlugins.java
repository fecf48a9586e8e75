package com.taldalia.sdk.extension.plugin;

import android.content.Context;

import com.taldalia.sdk.log.TaldaLiaLog;

/**
 * The framework's extension plug-ins, which take the extended-function calls a channel leaves to
 * them (visitor binding 1001, QR-code login 114/1018, links 8002). This build ships none, so no
 * call is taken.
 */
public class TaldaLiaPlugins {

    private static TaldaLiaPlugins instance;

    public static TaldaLiaPlugins getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPlugins();
        }
        return instance;
    }

    /**
     * True when an extension plug-in took the call; the caller then does nothing more.
     */
    public boolean handleExtendedFunction(Context context, int key, String msg) {
        TaldaLiaLog.d("no extension plug-in for " + key);
        return false;
    }
}
