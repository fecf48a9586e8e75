package com.taldalia.sdk.platform;

/**
 * Told when the channel has no exit flow of its own and the game is to close itself.
 */
public interface TaldaLiaExitListener {

    void onGameExit();
}
