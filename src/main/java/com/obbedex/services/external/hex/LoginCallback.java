/*
 * Carries one login attempt's data between the token request and the account-and-password request.
 * Once a token arrives, it submits the account and password with a LoginResultTask that points
 * back to this object. A token error goes straight to the fragment's error handler.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.WechatAuthHelper;

class LoginCallback implements WechatAuthHelper.WechatAuthCallback {

    final LoginSmsFragment fragment;
    final String account;
    final String password;
    final Activity activity;
    final boolean closeAfter;

    LoginCallback(LoginSmsFragment fragment, String account, String password, Activity activity, boolean closeAfter) {
        this.fragment = fragment;
        this.account = account;
        this.password = password;
        this.activity = activity;
        this.closeAfter = closeAfter;
    }

    @Override
    public void onSuccess(String token) {
        MumuApi.getInstance().loginWithSms(
                account, password,
                new LoginResultTask(this, activity));
    }

    @Override
    public void onFailure(int resultCodeGameLogin, String message) {
        fragment.onLoginError(resultCodeGameLogin, message, closeAfter);
    }

}
