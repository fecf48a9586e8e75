package com.obbedex.services.external.hex;

/** The answer of a channel's start: code 0 with the methods it can pay with, else a failure. */
public interface ChannelInitCallback {
    void onResult(int code, String msg, PayMethod[] methods);
}
