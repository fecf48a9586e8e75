package com.obbedex.services.external.hex;

import android.content.Context;

import com.obbedex.services.external.MPayBridge;

/**
 * The channel of one provider method: it can pay once the server has given the order's
 * parameters, and hands each order to the MPay plug-in. The plug-in's answer goes on as the name of
 * a {@link PayChannelMapper.PayState}: SUCCESS, FAILED or CANCELED.
 */
public class ChannelHandler implements PayChannel {
    private final PayMethod method;
    private ServerParams params;

    ChannelHandler(PayMethod method) {
        this.method = method;
    }

    public void setParams(ServerParams params) {
        this.params = params;
    }

    public void init(Context context, ChannelInitCallback callback) {
        if (params == null) {
            callback.onResult(1, "no server params", null);
        } else {
            callback.onResult(0, "success", new PayMethod[]{method});
        }
    }

    @Override
    public void pay(Context context, PayMethod method, String orderId, double price, String currency, String productId,
                    String productName, PayConfig payConfig, final PayChannelMapper.PayCallback callback,
                    BackPressListener backPressListener) {
        String order = PluginImpl.order(orderId, price, currency, productName, params.notifyUrl);
        MPayBridge.getInstance().getImpl().pay(context, method.name(), order, new PluginImpl.PluginCallback() {
            @Override
            public void onResult(int code, String input) {
                callback.onResult((code == PluginImpl.RESULT_PAID ? PayChannelMapper.PayState.SUCCESS
                        : code == PluginImpl.RESULT_CANCELED ? PayChannelMapper.PayState.CANCELED
                        : PayChannelMapper.PayState.FAILED).name());
            }
        });
    }

    public void destroy() {
        params = null;
    }
}
