package com.obbedex.services.external;

/**
 * Answer to {@link MuMuApiInterface#pay}: code 0 paid, 1 failed or cancelled, 2 still paying,
 * 4 paid with SDK coins.
 */
public interface MuMuPayCallback {
    void onPayResult(int code, String msg);
}
