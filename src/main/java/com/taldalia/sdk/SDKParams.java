package com.taldalia.sdk;

import java.util.Properties;

/**
 * The channel configuration read from the assets file taldalia_config.properties: the plug-in
 * class names and the channel's own values.
 */
public class SDKParams extends Properties {

    public String getString(String key) {
        return getProperty(key);
    }
}
