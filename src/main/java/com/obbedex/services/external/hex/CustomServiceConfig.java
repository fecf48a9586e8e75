/*
 * The customer service's help text that footers show under the SDK's pages. This channel
 * configures none, so there is none and footers show it empty.
 */
package com.obbedex.services.external.hex;

public class CustomServiceConfig {

    public static String getHelpInfo() {
        return null;
    }
}
