package com.obbedex.services.external.hex;

/**
 * The game's state in this run as the SDK keeps it: whether its player is logged in. It is
 * {@link UserSession#getInstance()}; ConfigManager hands it out.
 */
public interface GameInfo {
    void setLogin(boolean login);
}
