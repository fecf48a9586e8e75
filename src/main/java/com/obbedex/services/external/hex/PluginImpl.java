package com.obbedex.services.external.hex;

import android.content.Context;

import com.netease.mpay.plugin.MPayPluginExecutor;
import com.obbedex.services.external.MPayBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the MPay pay plug-in is loaded (registerExecutor); the pay layer hands it orders. The
 * plug-in answers once: paid, failed, cancelled, or for a QR method the code the payer is to scan
 * (which the server then learns is paid).
 */
public class PluginImpl {
    public static final int RESULT_PAID = 0, RESULT_FAILED = 1, RESULT_CANCELED = 2, RESULT_QRCODE = 3;

    private MPayPluginExecutor executor;

    public void registerExecutor(MPayPluginExecutor executor) {
        this.executor = executor;
    }

    /** Hands the order (see {@link #order}) to the plug-in for the method; with none loaded it fails. */
    public void pay(Context context, String method, String order, PluginCallback callback) {
        if (executor == null) {
            callback.onResult(RESULT_FAILED, "no pay plug-in");
        } else {
            executor.execute(context, method, order, new MPayBridge.NCallback(callback));
        }
    }

    /** The order as the plug-in takes it; price in yuan. */
    public static String order(String orderId, double price, String currency, String subject, String notifyUrl) {
        try {
            return new JSONObject().put("order_id", orderId).put("price", price).put("currency", currency)
                    .put("subject", subject).put("notify_url", notifyUrl).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public interface PluginCallback {
        void onResult(int code, String input);
    }
}
