package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.ToastUtil;

/**
 * The check before every payment of an order: an account with a pay password types it first, then
 * the server says whether the order may be paid now.
 */
public enum PayPswVerifier {
    INSTANCE;

    public interface PayPswCallback {
        void onResult(boolean isVerify, String errorMsg);
    }

    /** The answer comes on the main thread; leaving the password prompt answers not verified. */
    public void verifyPassword(final String token, final int payType, final PayPswCallback callback) {
        UserPayInfo info = ConfigManager.getInstance().getUserPayInfo(ConfigManager.getInstance().getUserId());
        Activity activity = UserSession.getLifeViewStack().getActivity();
        if (info == null || !info.isSetPayPsw() || activity == null) {
            check(token, payType, null, callback);
            return;
        }
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        final String cancelled = activity.getString(ResourceHelper.getResId("string", "mumu_sdk_pay_psw_cancelled"));
        new AlertDialog.Builder(activity)
                .setTitle(ResourceHelper.getResId("string", "mumu_sdk_pay_psw_input"))
                .setView(input)
                .setPositiveButton(ResourceHelper.getResId("string", "mumu_sdk_confirm_ok"),
                        (dialog, which) -> check(token, payType, input.getText().toString(), callback))
                .setNegativeButton(ResourceHelper.getResId("string", "mumu_sdk_confirm_cancel"),
                        (dialog, which) -> callback.onResult(false, cancelled))
                .setOnCancelListener(dialog -> callback.onResult(false, cancelled))
                .show();
    }

    private void check(String token, int payType, String payPassword, final PayPswCallback callback) {
        MumuApi.getInstance().verifyPay(token, payType, payPassword, new HttpCallback<BaseResponse>(null) {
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
