/*
 * Handles the SMS login response for SmsLoginCallback, reaching the fragment, account and activity
 * through it. processResult shows the bind-password tip and returns the value from
 * WechatAuthHelper.handleResult; onSuccess saves the account, tracks the SMS success event, then
 * calls handleResult and shows the tip. Errors reset the login button.
 */
package com.obbedex.services.login;

import android.app.Activity;

import com.obbedex.services.external.hex.AccountUtils;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.LoginResult;

/**
 * 验证码登录监听器
 */
class SmsLoginListener extends HttpCallback<LoginResult> {

    final SmsLoginCallback callback;

    SmsLoginListener(SmsLoginCallback callback, Activity activity) {
        super(activity);
        this.callback = callback;
    }

    @Override
    public String processResult(LoginResult loginResult) {
        callback.loginFragment.showBindPasswordTips(loginResult);
        return WechatAuthHelper.handleResult(callback.loginFragment.getActivity(), callback.account, loginResult);
    }

    @Override
    public void onError(int errorCode, String msg) {
        callback.loginFragment.showErrorAndResetButton(msg);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        AccountUtils.saveAccount(loginResult);
        EventTracker.trackAccountEvent(loginResult.gameUid, "login_success_sms");
        // Uses the fragment's activity field rather than getActivity(), and the returned value is
        // not used here.
        WechatAuthHelper.handleResult(callback.loginFragment.activity, callback.account, loginResult);
        callback.loginFragment.showBindPasswordTips(loginResult);

    }
}
