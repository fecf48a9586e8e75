/*
 * Binding a phone to an account that has none yet, after an ID registration or a first WeChat
 * login: the phone and its SMS code, with the ticket the page was opened with. The bind logs the
 * account in.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.login.WechatAuthHelper;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.ToastUtil;

public class BindMobileFragment extends LoginPageView implements BackPressListener {
    private MuMuLoginInputLayout inputLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_sms_login"), container, false);
        setUpTitleBar(root, "mumu_sdk_bind_mobile_title", -1, false);
        inputLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_input_layout"));
        inputLayout.setLoginPageView(this);
        inputLayout.setWechatBindPhoneCodeType(getPageType());
        inputLayout.setLoginOptions(-1, -1, null, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputLayout.attachLoginPage(this);
        loadInitialData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        inputLayout.detachLoginPage();
    }

    @Override
    public void bindPhone(String ticket, final String phone, String code) {
        MumuApi.getInstance().bindMobileWithTicket(ticket, phone, code, new HttpCallback<LoginResponse>(activity) {
            /** 2001 and 3001: the bind went another way (e.g. the phone's own account), still a login. */
            @Override
            boolean accepts(int code) {
                return code == BaseResponse.CODE_OK || code == 2001 || code == 3001;
            }

            @Override
            public void onSuccess(LoginResponse result) {
                if (result.code != BaseResponse.CODE_OK) {
                    ToastUtil.show(result.msg);
                }
                WechatAuthHelper.processLogin(activity, phone, result);
                AccountUtils.saveAccount(result);
                EventTracker.trackAccountEvent(result.gameUid, "login_success_bind_mobile");
                finishLogin(true);
            }

            @Override
            public void onError(int code, String msg) {
                inputLayout.showError(msg);
            }
        });
    }

    /** The account is made already: leaving here leaves the login. */
    @Override
    public boolean onBackPressed() {
        getHistoryProvider().onDismiss();
        return true;
    }

    /** 7 binds after an ID registration, 8 after a WeChat login. */
    @Override
    public int getPageType() {
        return getArguments() != null && getArguments().getInt(KEY_LOGIN_TYPE) == 3 ? 8 : 7;
    }
}
