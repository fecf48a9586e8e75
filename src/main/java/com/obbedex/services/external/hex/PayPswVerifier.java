package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.view.ToastUtil;

/** The check the server makes before every payment of an order. */
public enum PayPswVerifier {
    INSTANCE;

    public interface PayPswCallback {
        void onResult(boolean isVerify, String errorMsg);
    }

    /** Asks the server whether the order (by its token) may be paid now; the answer comes on the main thread. */
    public void verifyPassword(String token, int payType, final PayPswCallback callback) {
        MumuApi.getInstance().verifyPay(token, payType, new HttpCallback<BaseResponse>(null) {
            @Override
            public void onSuccess(BaseResponse answer) {
                callback.onResult(true, null);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onResult(false, msg);
            }
        });
    }

    /** Shows why the payment may not go on; closePage also ends the screen. */
    public void showPswError(Activity activity, String msg, boolean closePage) {
        ToastUtil.show(activity, msg);
        if (closePage) {
            activity.finish();
        }
    }
}
