package com.obbedex.services.login;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.obbedex.services.activity.BaseActivity;

import com.obbedex.services.external.hex.ConfigManager;
import com.obbedex.services.external.hex.DeviceInfo;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.LoginEnvelope;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.view.webview.WebViewHelper;

/**
 * The steps around an account request: before it, the pre-login check (this device is known to
 * the server); after a login, keeping it as the device's session.
 */
public class WechatAuthHelper {

    public interface WechatAuthCallback {
        /** The check passed; deviceId is this device's id at the server. */
        default void onSuccess(String deviceId) {
        }

        default void onFailure(int code, String msg) {
        }
    }

    /** Registers this device with the server first when it has no id yet. */
    public static void authorize(Activity activity, final WechatAuthCallback callback) {
        String deviceId = ConfigManager.getInstance().getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            callback.onSuccess(deviceId);
            return;
        }
        MumuApi.getInstance().initDevice(new HttpCallback<DeviceInfo>(activity) {
            @Override
            public void onSuccess(DeviceInfo device) {
                ConfigManager.getInstance().setDeviceInfo(device.getDeviceId(), device.getDeviceKey());
                callback.onSuccess(device.getDeviceId());
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * Keeps the login as this device's session (account is the mobile it was made with, or ""),
     * built as the password sign-in builds it but not marked as one, and returns the web
     * verification page the login must pass through first, or null.
     */
    public static String processLogin(Activity activity, String account, LoginEnvelope result) {
        UserSession session = LoginFragment.buildLoginSession(activity, account, result);
        session.setLastSignInWithPassword(false);
        ConfigManager.getInstance().persistSession(session);
        return verifyPage(activity, result);
    }

    /** The web verification page the login must pass through first, or null. */
    public static String verifyPage(Activity activity, LoginEnvelope result) {
        return WebViewHelper.buildWebUrl(activity, MumuApi.getInstance().getTicketUrl(result.getUrl(), result.ticket), result.cancelable);
    }

    /**
     * The classic pages' step for a login answer, run twice: on the worker thread it is
     * processLogin; on the main thread (the answer's onSuccess) the login then also reaches the
     * game through the screen, which closes. loginType is what the game is told (as the page types:
     * 1 SMS, 3 WeChat, 5 registration).
     */
    private static String keepAndReport(Activity activity, String account, LoginEnvelope result, int loginType) {
        String page = processLogin(activity, account, result);
        if (Looper.myLooper() == Looper.getMainLooper() && activity instanceof BaseActivity) {
            ((BaseActivity) activity).notifyLogin(ConfigManager.getInstance().getCurrentSession().convert(loginType));
        }
        return page;
    }

    /** SMS login (LoginFragment). */
    public static String handleResult(Activity activity, String account, LoginEnvelope result) {
        return keepAndReport(activity, account, result, 1);
    }

    /** One-key login with the new account's id (UserIdFragment). */
    public static String handleLogin(Activity activity, String account, LoginEnvelope result) {
        return keepAndReport(activity, account, result, 5);
    }

    /** WeChat QR login (WechatLoginFragment). */
    public static String saveLoginResult(Activity activity, String account, LoginEnvelope result) {
        return keepAndReport(activity, account, result, 3);
    }
}
