package com.obbedex.services.external.hex;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.obbedex.services.external.ExternalRepository;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's client of its backend. Each call is a form POST to the base URL plus a path, sent on a
 * worker thread with the device id and the user's token (when known; a token given to the call
 * wins). The JSON answer is read into the call's response type and handed to the callback (see
 * {@link HttpCallback}); no answer at all is error -1.
 * <p>
 * The base URL is the System property {@code mumu.base.url}, or {@code mumu.pre.base.url} while
 * the pre-release service is switched on ({@link ExternalRepository}); it ends with "/".
 */
public class MumuApi {
    private static final MumuApi INSTANCE = new MumuApi();
    private static final String NETWORK_ERROR = "网络异常，请稍后重试";
    /** A field's key is the one its @SerializedName gives, else its name in snake case (gameUid → game_uid). */
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    public static MumuApi getInstance() {
        return INSTANCE;
    }

    public static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String baseUrl() {
        return System.getProperty(ExternalRepository.isUsingPreReleaseService(null) ? "mumu.pre.base.url" : "mumu.base.url");
    }

    private <T extends BaseResponse> void post(String path, Class<T> type, HttpCallback<? super T> callback, Object... params) {
        new Thread(() -> {
            T answer;
            try {
                answer = GSON.fromJson(JsonParser.parseString(send(path, params)).getAsJsonObject(), type);
            } catch (Exception e) {
                callback.fail(-1, NETWORK_ERROR);
                return;
            }
            callback.parseResponse(answer);
        }, "mumu-http").start();
    }

    private static String send(String path, Object... params) throws Exception {
        Map<String, Object> form = new LinkedHashMap<>();
        form.put("device_id", ConfigManager.getInstance().getDeviceId());
        form.put("token", ConfigManager.getInstance().getToken());
        for (int i = 0; i < params.length; i += 2) {
            form.put((String) params[i], params[i + 1]);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> e : form.entrySet()) {
            if (e.getValue() != null) {
                body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(15_000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    // Pages on the backend.

    public String getUserAgreementUrl() {
        return baseUrl() + "page/agreement";
    }

    public String getCoinIntroUrl() {
        return baseUrl() + "page/coin";
    }

    public String getCouponFaqUrl() {
        return baseUrl() + "page/coupon_faq";
    }

    public String getScreenTimeFaqUrl() {
        return baseUrl() + "page/screen_time_faq";
    }

    public String getUserCenterUrl() {
        return baseUrl() + "page/usercenter";
    }

    /**
     * The page a login answer sends the user through (url relative to the base), or null when
     * there is none.
     */
    public String getTicketUrl(String url, String ticket) {
        return TextUtils.isEmpty(url) ? null : baseUrl() + url + "?ticket=" + Uri.encode(ticket);
    }

    // Device, SMS and account.

    public void initDevice(HttpCallback<? super DeviceInfo> callback) {
        post("device/init", DeviceInfo.class, callback);
    }

    public void sendSmsCode(String mobile, String scene, HttpCallback<? super BaseResponse> callback) {
        post("sms/send", BaseResponse.class, callback, "mobile", mobile, "scene", scene);
    }

    /** Sends the code to the logged-in user's own mobile. */
    public void sendSmsCodeForScene(String scene, HttpCallback<? super BaseResponse> callback) {
        post("sms/send", BaseResponse.class, callback, "scene", scene);
    }

    public void verifyCaptcha(String mobile, String code, HttpCallback<? super TicketResponse> callback) {
        post("sms/verify", TicketResponse.class, callback, "mobile", mobile, "code", code);
    }

    /** SMS-code login; an unknown mobile registers a new account. */
    public void loginWithSms(String mobile, String code, HttpCallback<? super LoginResponse> callback) {
        post("login/sms", LoginResponse.class, callback, "mobile", mobile, "code", code);
    }

    /** Password login with a mobile or a user id. */
    public void loginWithPassword(String account, String password, HttpCallback<? super LoginResponse> callback) {
        post("login/password", LoginResponse.class, callback, "account", account, "password", password);
    }

    /** Registers an account with only a password; the answer's ticket goes on to bind a mobile. */
    public void registerWithPassword(String password, HttpCallback<? super LoginResponse> callback) {
        post("register/password", LoginResponse.class, callback, "password", password);
    }

    /** Logs in with the ticket of an unfinished login, leaving the mobile unbound. */
    public void loginWithTicket(String ticket, HttpCallback<? super LoginResponse> callback) {
        post("login/ticket", LoginResponse.class, callback, "ticket", ticket);
    }

    /** Binds a mobile to the ticket's unfinished login and logs in (2001: the mobile's own account). */
    public void bindMobileWithTicket(String ticket, String mobile, String code, HttpCallback<? super LoginResponse> callback) {
        post("bind/mobile/ticket", LoginResponse.class, callback, "ticket", ticket, "mobile", mobile, "code", code);
    }

    /** Binds a first mobile to the logged-in account; the ticket is a passed verification. */
    public void bindMobile(String mobile, String code, String ticket, HttpCallback<? super BaseResponse> callback) {
        post("bind/mobile", BaseResponse.class, callback, "mobile", mobile, "code", code, "ticket", ticket);
    }

    /** Replaces the logged-in account's mobile; the ticket is a passed verification. */
    public void changeMobile(String mobile, String code, String ticket, HttpCallback<? super BaseResponse> callback) {
        post("change/mobile", BaseResponse.class, callback, "mobile", mobile, "code", code, "ticket", ticket);
    }

    public void fetchUserInfo(int type, HttpCallback<? super UserInfoResponse> callback) {
        post("user/info", UserInfoResponse.class, callback, "type", type);
    }

    /** The accounts that logged in on this device, newest first (the share-login page). */
    public void fetchShareAccounts(HttpCallback<? super ShareListResponse> callback) {
        post("share/accounts", ShareListResponse.class, callback);
    }

    /** Takes the account off this device's share-login page. */
    public void removeShareAccount(int uid, HttpCallback<? super BaseResponse> callback) {
        post("share/remove", BaseResponse.class, callback, "uid", uid);
    }

    /** A forgotten password: the mobile's SMS code gives a ticket to set a new one with. */
    public void fetchForgetTicket(String mobile, String code, HttpCallback<? super TicketResponse> callback) {
        post("password/forget", TicketResponse.class, callback, "mobile", mobile, "code", code);
    }

    public void resetPassword(String ticket, String password, HttpCallback<? super BaseResponse> callback) {
        post("password/reset", BaseResponse.class, callback, "ticket", ticket, "password", password);
    }

    public void setPassword(String token, String password, HttpCallback<? super BaseResponse> callback) {
        post("user/password", BaseResponse.class, callback, "token", token, "password", password);
    }

    /** Sets the login password, or the pay password, with the ticket of a passed verification. */
    public void modifyPassword(boolean pay, String ticket, String password, HttpCallback<? super BaseResponse> callback) {
        post(pay ? "user/pay_password" : "user/password", BaseResponse.class, callback, "ticket", ticket, "password", password);
    }

    // WeChat QR codes: one is asked for, the phone scans it, and the client polls until it has been.

    public void fetchLoginQrcode(HttpCallback<? super QrcodeResponse> callback) {
        post("wechat/qrcode/login", QrcodeResponse.class, callback);
    }

    public void fetchBindQrcode(String token, HttpCallback<? super QrcodeResponse> callback) {
        post("wechat/qrcode/bind", QrcodeResponse.class, callback, "token", token);
    }

    public void fetchVerifyQrcode(String token, String verifyType, HttpCallback<? super QrcodeResponse> callback) {
        post("wechat/qrcode/verify", QrcodeResponse.class, callback, "token", token, "verify_type", verifyType);
    }

    public void loginWithWechat(String wechatTicket, HttpCallback<? super LoginResponse> callback) {
        post("wechat/login", LoginResponse.class, callback, "wechat_ticket", wechatTicket);
    }

    public void bindWechat(String token, String wechatTicket, HttpCallback<? super BaseResponse> callback) {
        post("wechat/bind", BaseResponse.class, callback, "token", token, "wechat_ticket", wechatTicket);
    }

    public void verifyWechat(String token, String wechatTicket, HttpCallback<? super WechatVerifyResponse> callback) {
        post("wechat/verify", WechatVerifyResponse.class, callback, "token", token, "wechat_ticket", wechatTicket);
    }

    public void sendHeartBeat(String gameUid, String gameToken, String sessionId, HttpCallback<? super HeartBeatResponse> callback) {
        post("heartbeat", HeartBeatResponse.class, callback, "game_uid", gameUid, "game_token", gameToken, "session_id", sessionId);
    }

    // Payment and wallet (amounts in fen unless said otherwise).

    public void fetchPayMethods(int payType, HttpCallback<? super PayMethodsInfo> callback) {
        post("pay/methods", PayMethodsInfo.class, callback, "pay_type", payType);
    }

    /** The best coupon for an order of this price. */
    public void fetchCouponOrder(int price, int payType, HttpCallback<? super CouponOrderResult> callback) {
        post("coupon/best", CouponOrderResult.class, callback, "price", price, "pay_type", payType);
    }

    /**
     * Makes the SDK's order for the game's order (or, for a coin purchase, finds the coin order
     * with that id); price in yuan.
     */
    public void createOrder(String gameOrderId, String productId, String productName, String price, String notifyUrl,
                            int payType, HttpCallback<? super OrderDetailResponse> callback) {
        post("order/create", OrderDetailResponse.class, callback, "game_order_id", gameOrderId, "product_id", productId,
                "product_name", productName, "price", price, "notify_url", notifyUrl, "pay_type", payType);
    }

    /** Checks that the order can be paid now, with the pay password when the account has one (else null). */
    public void verifyPay(String token, int payType, String payPassword, HttpCallback<? super BaseResponse> callback) {
        post("pay/verify", BaseResponse.class, callback, "order_token", token, "pay_type", payType, "pay_password", payPassword);
    }

    /**
     * Tells the server how the order is to be paid (the coupon applies only when given) and gets
     * what the pay provider is to charge.
     */
    public void startPay(String token, String payMethodKey, String couponId, HttpCallback<? super ServerParams> callback) {
        post("pay/start", ServerParams.class, callback, "order_token", token, "pay_method", payMethodKey, "coupon_id", couponId);
    }

    /** Pays the order with the coins, or, when they are too few, puts them all in and leaves the rest. */
    public void payWithCoins(String token, HttpCallback<? super CoinPayResponse> callback) {
        post("pay/coin", CoinPayResponse.class, callback, "order_token", token);
    }

    public void fetchOrder(String orderId, HttpCallback<? super PayOrderResponse> callback) {
        post("order/query", PayOrderResponse.class, callback, "order_id", orderId);
    }

    /** The coupons for an order of this price, with the reasons some can't be used. */
    public void queryCoupon(int price, String couponId, HttpCallback<? super CouponQueryResponse> callback) {
        post("coupon/query", CouponQueryResponse.class, callback, "price", price, "coupon_id", couponId);
    }

    public void fetchWalletInfo(HttpCallback<? super WalletInfoResponse> callback) {
        post("wallet/info", WalletInfoResponse.class, callback);
    }

    public void fetchCoinChoices(HttpCallback<? super CoinChoicesResponse> callback) {
        post("coin/choices", CoinChoicesResponse.class, callback);
    }

    /** Orders coins at a price level (price in yuan). */
    public void createCoinOrder(int price, int coins, int choiceId, HttpCallback<? super CoinOrderResponse> callback) {
        post("coin/order", CoinOrderResponse.class, callback, "price", price, "coins", coins, "choice_id", choiceId);
    }

    /** The user's coin orders, newest first, a page of ten (page counts from 1). */
    public void fetchBills(int page, HttpCallback<? super BillListResponse> callback) {
        post("coin/bill", BillListResponse.class, callback, "page", page);
    }

    /** All the user's coupons, expired ones too. */
    public void fetchCouponList(HttpCallback<? super CouponListResponse> callback) {
        post("coupon/list", CouponListResponse.class, callback);
    }

    public void exchangeCoupon(String code, HttpCallback<? super CouponExchangeResponse> callback) {
        post("coupon/exchange", CouponExchangeResponse.class, callback, "code", code);
    }

    /** The user's gift codes. */
    public void fetchGiftList(HttpCallback<? super GiftListResponse> callback) {
        post("gift/list", GiftListResponse.class, callback);
    }
}
