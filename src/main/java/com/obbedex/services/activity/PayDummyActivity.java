package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obbedex.services.external.hex.ChannelInitCallback;
import com.obbedex.services.external.hex.ConfigManager;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.PayChannelMapper;
import com.obbedex.services.external.hex.PayConfig;
import com.obbedex.services.external.hex.PayMethod;
import com.obbedex.services.external.hex.PaymentChannelManager;
import com.obbedex.services.external.hex.ServerParams;
import com.obbedex.services.external.hex.UserContext;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A screen without a face that takes an order to a provider's app or H5 page through the pay
 * layer: the server says what to charge, the channel of the method hands the order on, and the
 * screen finishes with the answer under the keys the caller gave: the code (1 paid, 0 failed,
 * 2 still paying, 3 cancelled), the message and the method.
 */
public class PayDummyActivity extends Activity {
    private static final String KEY_PARAMS = "pay_params";

    private PaymentChannelManager manager;

    /** The order and how it is paid. The coupon counts only when orderState (the pay mode) is 0. */
    public static class PayDummyParams implements Serializable {
        public PayMethod channel;
        public String price, goodsName, goodsDesc, productId, orderId, token, goodsId;
        public int goodsType;
        /** The keys the answer's code, message and method go under. */
        public String successKey, failKey, cancelKey;
        public String couponId;
        public int couponDeductPrice;
        public int payType;
        public int orderState;
    }

    public static void start(Fragment fragment, int requestCode, PayDummyParams params) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), PayDummyActivity.class).putExtra(KEY_PARAMS, params), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PayDummyParams params = (PayDummyParams) getIntent().getSerializableExtra(KEY_PARAMS);
        manager = new PaymentChannelManager() {
            /** The channels here need no app or merchant keys: the layer only learns whose orders it pays. */
            @Override
            public void initSdk(Context context, String appKey, String msdkMerKey) {
                UserContext.userId = ConfigManager.getInstance().getUserId();
            }
        };
        manager.initSdk(this, null, null);
        MumuApi.getInstance().startPay(params.token, params.channel.name(), params.orderState == 0 ? params.couponId : null,
                new HttpCallback<ServerParams>(this) {
                    @Override
                    public void onSuccess(final ServerParams server) {
                        manager.initChannels(PayDummyActivity.this, server, new ChannelInitCallback() {
                            @Override
                            public void onResult(int code, String msg, PayMethod[] methods) {
                                if (code != 0 || !Arrays.asList(methods).contains(params.channel)) {
                                    answer(params, PayChannelMapper.PayState.FAILED, msg);
                                    return;
                                }
                                manager.pay(PayDummyActivity.this, params.channel, server.orderId, server.amount / 100.0, "CNY",
                                        params.productId, server.subject, new PayConfig(), new PayChannelMapper.PayCallback() {
                                            @Override
                                            public void onResult(String status) {
                                                answer(params, PayChannelMapper.PayState.valueOf(status), null);
                                            }
                                        }, null);
                            }
                        });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        answer(params, PayChannelMapper.PayState.FAILED, msg);
                    }
                });
    }

    private void answer(PayDummyParams params, PayChannelMapper.PayState state, String msg) {
        // By PayState order: IDLE, SUCCESS, FAILED, PAYING, CANCELED.
        int code = new int[]{0, 1, 0, 2, 3}[state.ordinal()];
        setResult(RESULT_OK, new Intent().putExtra(params.successKey, code).putExtra(params.failKey, msg)
                .putExtra(params.cancelKey, params.channel));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.destroyChannels();
        manager.release();
    }
}
