package com.obbedex.services.external.hex;

import com.obbedex.services.external.MuMuGlobalEventCallback;

/**
 * The SDK's way of telling the game things it did not ask for: codes go to the game's
 * MuMuGlobalEventCallback (202 = anti-addiction logged the player out).
 */
public class EventHandler {
    private MuMuGlobalEventCallback callback;

    void setCallback(MuMuGlobalEventCallback callback) {
        this.callback = callback;
    }

    public void sendCode(int code) {
        MumuLogger.logDebug("[app <-- sdk] code " + code);
        if (callback != null) {
            callback.onEvent(code);
        }
    }
}
