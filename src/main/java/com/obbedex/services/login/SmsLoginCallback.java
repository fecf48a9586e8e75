/*
 * Carries the account and code from doSmsLogin through the WechatAuthHelper authorization step: on
 * success it sends them to MumuApi.loginWithSms with an SmsLoginListener, and on failure it shows
 * the error and resets the fragment's login button.
 */
package com.obbedex.services.login;

import com.obbedex.services.external.hex.MumuApi;

/**
 * 验证码登录认证回调
 */
class SmsLoginCallback implements WechatAuthHelper.WechatAuthCallback {

    final String account;

    final String captcha;
    /**
     * Package-visible so SmsLoginListener can reach the fragment, account and code through it.
     */
    final LoginFragment loginFragment;

    SmsLoginCallback(LoginFragment loginFragment, String account, String captcha) {
        this.loginFragment = loginFragment;
        this.account = account;
        this.captcha = captcha;
    }

    /**
     * A detached fragment ends the flow here. Otherwise the typed account and code go to
     * loginWithSms.
     */
    @Override
    public void onSuccess(String uniqueId) {
        if (loginFragment.getActivity() == null) {
            return;
        }
        MumuApi.getInstance().loginWithSms(account, captcha, new SmsLoginListener(this, loginFragment.getActivity()));
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        loginFragment.showErrorAndResetButton(errorMessage);
    }
}
