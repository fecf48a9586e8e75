package com.obbedex.services.external.hex;

import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.login.WebVerifyFragment;

/**
 * The SDK's way of telling the game things it did not ask for: codes go to the game's
 * MuMuGlobalEventCallback (202 = anti-addiction logged the player out). It also hands the answer of
 * a web verification page to the request that is waiting for it.
 */
public class EventHandler {
    private MuMuGlobalEventCallback callback;
    private WebVerifyFragment.VerifyCallback verifyCallback;

    void setCallback(MuMuGlobalEventCallback callback) {
        this.callback = callback;
    }

    public void sendCode(int code) {
        MumuLogger.logDebug("[app <-- sdk] code " + code);
        if (callback != null) {
            callback.onEvent(code);
        }
    }

    /** The request that waits for the web verification now shown. */
    void awaitVerify(WebVerifyFragment.VerifyCallback callback) {
        verifyCallback = callback;
    }

    /** The verification page was passed (result is what the page gave) or closed. */
    public void onVerifyResult(boolean passed, String result) {
        WebVerifyFragment.VerifyCallback callback = verifyCallback;
        verifyCallback = null;
        if (callback == null) {
            return;
        }
        if (passed) {
            callback.onVerifySuccess(result);
        } else {
            callback.onVerifyFailure(result);
        }
    }
}
