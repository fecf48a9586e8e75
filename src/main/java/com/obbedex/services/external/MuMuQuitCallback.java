package com.obbedex.services.external;

/**
 * Answer to {@link MuMuApiInterface#quit}: realQuit is true when the player confirmed leaving the
 * game.
 */
public interface MuMuQuitCallback {
    void onQuit(boolean realQuit);
}
