package com.obbedex.services.external;

/**
 * Receives the codes the SDK raises on its own, such as 202 when anti-addiction logs the player
 * out.
 */
public interface MuMuGlobalEventCallback {
    void onEvent(int code);
}
