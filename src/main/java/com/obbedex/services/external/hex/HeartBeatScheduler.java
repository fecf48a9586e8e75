package com.obbedex.services.external.hex;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Page, click and status reports of the SDK's screens. Each goes to the analytics engine with
 * what the SDK knows of the running game: the global properties, the heartbeat interval the
 * server last set and the role of the latest role event.
 */
public class HeartBeatScheduler {
    private static final JSONObject context = new JSONObject();

    public static synchronized void updateInterval(int intervalMs) {
        put("heartbeat_interval", intervalMs);
    }

    public static synchronized void updateProperties(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put(key, properties.opt(key));
        }
    }

    public static synchronized void onRoleEvent(String event, String accountId, String roleId, String roleName,
                                                long roleLevel, String serverId, String serverName, String roleType,
                                                String partyName, long powerNum, long vipLevel, long gameMoney) {
        put("account_id", accountId);
        put("role_id", roleId);
        put("role_name", roleName);
        put("role_level", roleLevel);
        put("server_id", serverId);
        put("server_name", serverName);
        put("role_type", roleType);
        put("party_name", partyName);
        put("power_num", powerNum);
        put("game_vip_level", vipLevel);
        put("game_money", gameMoney);
        put("last_role_event", event);
    }

    public static void onCountDownEnd(String scene) {
        report("sms_countdown_end", "scene", scene);
    }

    /** A password login or sign-up: the method and the password's length, never its text. */
    public static void trackLogin(String method, int passwordLength) {
        report("login_click", "login_method", method, "password_length", passwordLength);
    }

    /** Whether the WeChat QR code could be shown, with the reason when not. */
    public static void reportStatus(boolean ok, String msg) {
        report("qrcode_status", "success", ok, "msg", msg);
    }

    public static void trackEvent(String page, String label) {
        report("page_click", "page", page, "label", label);
    }

    public static void trackPageView(String page) {
        report("page_view", "page", page);
    }

    public static void reportProductView(Activity activity, String goodsId, String goodsName) {
        report("product_view", "goods_id", goodsId, "goods_name", goodsName);
    }

    public static void reportPayCallback(Activity activity, int code, String msg) {
        report("pay_callback", "code", code, "msg", msg);
    }

    public static void reportPayStart(Activity activity, PayOrderState orderState, PayMethod method, int payType) {
        report("pay_start", "order_id", orderState.getPayNo(), "pay_method", method, "pay_type", payType);
    }

    /** A coin purchase's order, before it is paid. */
    public static void reportOrder(Activity activity, PayOrderState orderState) {
        report("pay_order", "order_id", orderState.getPayNo(), "price", orderState.getOrderInfo().price);
    }

    public static void reportPayAttempt(Activity activity, PayOrderState orderState, PayMethod method, int payType,
                                        String payNo, boolean hasCoupon, String coinHint) {
        report("pay_attempt", "order_id", payNo, "pay_method", method, "pay_type", payType, "pay_mode",
                orderState.getPayMode(), "has_coupon", hasCoupon, "coin_state", coinHint);
    }

    private static void put(String key, Object value) {
        try {
            context.put(key, value);
        } catch (JSONException e) {
            MumuLogger.logException(e);
        }
    }

    /** Tracks the event with the running game's context and the given name/value pairs. */
    private static synchronized void report(String event, Object... pairs) {
        HashMap<String, Object> properties = new HashMap<>();
        for (Iterator<String> keys = context.keys(); keys.hasNext(); ) {
            String key = keys.next();
            properties.put(key, context.opt(key));
        }
        for (int i = 0; i < pairs.length; i += 2) {
            properties.put((String) pairs[i], pairs[i + 1]);
        }
        EventTracker3.getInstance().track(event, properties);
    }
}
