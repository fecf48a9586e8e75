package com.obbedex.services.external.hex;

/**
 * The account store under the name the account pages use: it is ConfigManager's.
 */
public class UserManager {
    public static ConfigManager getInstance() {
        return ConfigManager.getInstance();
    }
}
