/*
 * Payment entry that supports no extra methods and hands every order to MumuSDK.pay.
 */
package com.taldalia.sdk;

public class MumuPay implements IPay{

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    @Override
    public void pay(final PayParams data) {
        MumuSDK.getInstance().pay(data);
    }
}
