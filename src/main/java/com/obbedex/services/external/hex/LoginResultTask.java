/*
 * Handles the login response for a request started by LoginCallback, reading the fragment,
 * activity, account and close flag from it. A response with a body saves the user and account,
 * reports the login event, runs processLogin, shows register tips and finishes. A null body or an
 * error goes to onLoginError.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.WechatAuthHelper;

class LoginResultTask extends HttpCallback<LoginResult> {

    final LoginCallback loginCallback;

    LoginResultTask(LoginCallback loginCallback, Activity act) {
        super(act);
        this.loginCallback = loginCallback;
    }

    @Override
    protected String processResult(LoginResult response) {
        // The background step only names the web check; onSuccess keeps the login and shows tips.
        return WechatAuthHelper.verifyPage(loginCallback.activity, response);
    }

    @Override
    public void onError(int code, String errMsg) {
        loginCallback.fragment.onLoginError(code, errMsg, loginCallback.closeAfter);
    }

    @Override
    public void onSuccess(LoginResult response) {
        if (response != null) {
            AccountUtils.saveAccount(response);
            loginCallback.fragment.saveAccount(loginCallback.account);

            EventTracker.trackAccountEvent(response.gameUid, "login_success_sms");

            WechatAuthHelper.processLogin(loginCallback.activity, loginCallback.account, response);
            loginCallback.fragment.showRegisterTips(response);
            loginCallback.fragment.finishLogin(loginCallback.closeAfter);
        } else {
            // A null body is reported as code -1 with no message.
            loginCallback.fragment.onLoginError(-1, null, loginCallback.closeAfter);
        }
    }

}
