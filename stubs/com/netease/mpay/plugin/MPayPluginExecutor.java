/*
 * Stand-in for NetEase's MPay pay plug-in and the pay providers behind it (the Alipay app, WeChat's
 * H5 cashier, their QR codes): billing, which is outside code. It answers as a player who does not
 * pay: an app or H5 order comes back failed (code 1, "支付未完成"), and a QR order gets a code to
 * scan that nobody pays. Only code among the tests may set paid: then the provider takes every
 * order as paid, reports it to the order's notify URL as a provider does, and answers paid (code 0).
 * Codes: 0 paid, 1 failed, 2 cancelled, 3 a QR code (the text) to show.
 */
package com.netease.mpay.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class MPayPluginExecutor {
    public static volatile boolean paid;

    /** Takes the order (JSON: order_id, price, currency, subject, notify_url) to the method's provider. */
    public void execute(Context context, final String method, String order, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final boolean pays = paid;
        new Thread(() -> {
            try {
                JSONObject o = new JSONObject(order);
                if (method.endsWith("QRPAY")) {
                    String code = "mpay://" + method.toLowerCase() + "/" + o.getString("order_id");
                    main.post(() -> callback.invoke(3, code));
                }
                if (pays) {
                    try (InputStream in = new URL(o.getString("notify_url") + "?order_id="
                            + URLEncoder.encode(o.getString("order_id"), "UTF-8")).openStream()) {
                        in.readAllBytes();
                    }
                }
                main.post(() -> callback.invoke(pays ? 0 : 1, pays ? "支付成功" : "支付未完成"));
            } catch (Exception e) {
                main.post(() -> callback.invoke(1, String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
