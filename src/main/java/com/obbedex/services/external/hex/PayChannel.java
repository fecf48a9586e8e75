package com.obbedex.services.external.hex;

import android.content.Context;

/** A channel of the pay layer: takes an order to its pay provider and tells the answer. */
public interface PayChannel {
    void pay(Context context, PayMethod method, String orderId, double price, String currency, String productId,
             String productName, PayConfig payConfig, PayChannelMapper.PayCallback callback, BackPressListener backPressListener);
}
