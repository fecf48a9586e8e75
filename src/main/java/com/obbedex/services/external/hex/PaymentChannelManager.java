/*
 * Keeps one handler per payment method and routes SDK setup, channel initialisation, payments and
 * teardown through them. The constructor fills the map from ChannelFactory. initChannels pushes
 * server parameters into every handler and collects the methods they report, and pay looks up the
 * handler for the requested method. release clears the map and sets it to null, so no other method
 * may be called after it. Subclasses supply initSdk.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import com.obbedex.services.external.hex.PayChannelMapper.PayCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class PaymentChannelManager {
    /**
     * Filled once in the constructor and nulled by release. Its keys are only the methods for
     * which the factory returned non-null.
     */
    protected HashMap<PayMethod, ChannelHandler> channels;

    public PaymentChannelManager() {
        channels = new HashMap<>();
        for (PayMethod method : PayMethod.values()) {
            // createChannel is called twice for each method: once to test for null and once for
            // the value that is stored.
            if (ChannelFactory.createChannel(method) == null) {
                PayLogger.info("ChannelFactory.createChannel " + method + " null");
                continue;
            }
            channels.put(method, ChannelFactory.createChannel(method));
        }
    }

    public abstract void initSdk(Context context, String appKey, String msdkMerKey);

    public void release() {
        channels.clear();
        channels = null;
        SdkManager.get("UniMatrixSDK").destroy();
        ChannelFactory.clear();
    }

    public void initChannels(final Context context, final ServerParams params, final ChannelInitCallback callback) {
        SdkManager.get("UniMatrixSDK").init(context, new PairChecker() {
            @Override
            public boolean check(String s, String s1) {
                return false;
            }
        });
        List<PayMethod> supported = new ArrayList<>();
        // The collected list is read only after this loop. Methods therefore count only if a
        // handler reports them while init is still running, and a null or empty report adds
        // nothing.
        for (PayMethod method : channels.keySet()) {
            channels.get(method).setParams(params);
            channels.get(method).init(context, new ChannelInitCallback() {
                @Override
                public void onResult(int code, String msg, PayMethod[] payMethods) {
                    if (payMethods == null || payMethods.length == 0) {
                        return;
                    }
                    supported.addAll(Arrays.asList(payMethods));
                }
            });
        }

        PayMethod[] methods = new PayMethod[supported.size()];
        int code = 0;
        String msg = "success";
        // With nothing reported, the callback gets code 1, text "fail" and an empty array.
        // Otherwise it gets code 0, text "success" and the reported methods in the order they
        // arrived.
        if (supported.isEmpty()) {
            code = 1;
            msg = "fail";
        } else {
            supported.toArray(methods);
        }
        callback.onResult(code, msg, methods);
    }

    public void pay(Context context, PayMethod method, String orderId, double orderPrice, String orderCurrency, String productId, String productName, PayConfig payConfig, PayCallback callback, BackPressListener backPressListener) {
        if (channels.containsKey(method)) {
            PayChannel channelHandler = channels.get(method);
            // A null config is replaced by a default, so both the log line and the handler get a
            // non-null one. An unknown method is only logged, and the callback is never invoked.
            if (payConfig == null) {
                payConfig = new PayConfig();
            }
            PayLogger.info(String.format("channel:%s,userId:%s,orderId:%s,orderPrice:%s,orderCurreny:%s,productId:%s,productName:%s,payConfig:%s", method, UserContext.userId, orderId, orderPrice, orderCurrency, productId, productName, payConfig));
            channelHandler.pay(context, method, orderId, orderPrice, orderCurrency, productId, productName, payConfig, callback, backPressListener);
        } else {
            PayLogger.error("not instance " + method);
        }

    }

    public void destroyChannels() {
        for (PayMethod payMethod : channels.keySet()) {
            channels.get(payMethod).destroy();
        }
    }
}
