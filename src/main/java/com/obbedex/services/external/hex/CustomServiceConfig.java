/*
 * The customer service's help text that footers show under the SDK's pages. The channel sets it
 * when it has one; until then there is none and footers show it empty.
 */
package com.obbedex.services.external.hex;

public class CustomServiceConfig {
    private static volatile String helpInfo;

    public static String getHelpInfo() {
        return helpInfo;
    }
}
