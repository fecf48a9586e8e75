package com.obbedex.services.external.hex;

import android.content.Context;

import com.netease.mpay.plugin.MPayPluginExecutor;
import com.obbedex.services.external.MPayBridge;

import java.util.HashMap;

/**
 * The SDKs the pay layer runs on, by name. Starting one loads the MPay pay plug-in into the bridge
 * (the checker of signed pairs is the SDK's own and of no use to the plug-in); destroying it
 * unloads the plug-in.
 */
public final class SdkManager {
    private static final HashMap<String, SdkManager> SDKS = new HashMap<>();

    public static synchronized SdkManager get(String name) {
        SdkManager sdk = SDKS.get(name);
        if (sdk == null) {
            sdk = new SdkManager();
            SDKS.put(name, sdk);
        }
        return sdk;
    }

    public void init(Context context, PairChecker checker) {
        MPayBridge.getInstance().registerExecutor(new MPayPluginExecutor());
    }

    public void destroy() {
        MPayBridge.getInstance().registerExecutor(null);
    }
}
