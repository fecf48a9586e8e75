package com.obbedex.services.external;

/**
 * Answer to {@link MuMuApiInterface#init}: code 0 means the SDK is ready.
 */
public interface MuMuInitCallback {
    void onInitFinished(int code, String msg);
}
