package com.taldalia.sdk;

/**
 * A channel's pay plug-in, built with a no-arg constructor.
 */
public interface IPay {

    boolean isSupportMethod(String methodName);

    void pay(PayParams data);
}
