package com.taldalia.sdk.plugin;

import com.taldalia.sdk.IPay;
import com.taldalia.sdk.PayParams;
import com.taldalia.sdk.TaldaLiaSDK;

import java.util.UUID;

/**
 * Holds the channel's pay plug-in (configuration key PAY_PLUGIN).
 */
public class TaldaLiaPay {

    private static TaldaLiaPay instance;

    private IPay plugin;

    public static TaldaLiaPay getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPay();
        }
        return instance;
    }

    public void init() {
        plugin = TaldaLiaSDK.getInstance().newPlugin("PAY_PLUGIN", null);
    }

    /**
     * Gives the order an id (the studio server's job; there is none, so it is made here) and
     * hands it to the pay plug-in, whatever the plug-in's isSupportMethod says.
     */
    public void pay(PayParams data) {
        if (plugin != null) {
            data.setOrderID(UUID.randomUUID().toString().replace("-", ""));
            plugin.pay(data);
        }
    }
}
