/*
 * A page of the new login flow. Its input views (MuMuLoginInputLayout, MuMuWechatLoginLayout) report
 * to it; what a page does with a login, a binding or the WeChat code, it overrides. Sending the SMS
 * code, the account history and the page's analytics are done here.
 */
package com.obbedex.services.external.hex;

import android.os.Handler;
import android.view.View;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.TitleBarView2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginPageView extends BaseFragment {

    /** Argument keys the login pages pass each other. */
    public static final String KEY_FROM = "from", KEY_LOGIN_TYPE = "login_type", KEY_LOGIN_FROM = "login_from", KEY_PAGE_TYPE = "page_type";

    /** The analytics properties of a page: its page_type. */
    public static JSONObject fromType(int pageType) {
        return new JSONObject(Collections.singletonMap("page_type", pageType));
    }

    /** 1 SMS login, 2 account login, 3 WeChat, 5 ID registration, 7 and 8 binding a phone. */
    public int getPageType() {
        return 0;
    }

    public int getLoginType() { return getPageType(); }

    /** What the login flow's pages share, from the screen. */
    public HistoryProvider getHistoryProvider() {
        return ((LaunchActivity) activity).getHistoryProvider();
    }

    public Handler getMainHandler() {
        return getHistoryProvider().getMainHandler();
    }

    /** The page is shown. */
    protected void loadInitialData() {
        EventTracker2.trackShow(getLoginType(), fromType(getLoginType()));
    }

    public void trackClick(String label) {
        EventTracker2.trackClick(label, fromType(getLoginType()));
    }

    /**
     * The page's title bar: its title (string name) and logo (a drawable id, or -1); close leaves
     * the login unless the login is forced; with back, the back arrow goes back a page.
     */
    protected void setUpTitleBar(View root, String title, int logo, boolean back) {
        TitleBarView2 titleBar = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBar.setTitles(ResourceHelper.getResId("string", title), logo, -1, -1);
        if (back) {
            titleBar.setBackClickListener(new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    activity.goBack();
                }
            });
        }
        titleBar.setCloseClickListener(new ViewUtil.ViewClickCallback() {
            @Override
            public void onClick() {
                getHistoryProvider().onDismiss();
                trackClick("关闭按钮");
            }
        });
        if (LoginUtils.isForceLogin()) {
            titleBar.hideCloseButton();
        }
    }

    /**
     * The account was entered: for the scene "login" its SMS code is sent, and the answer comes to
     * onSmsCodeSent. Password pages pass "" and nothing is sent.
     */
    public void onAccountSubmit(String account, String scene) {
        if (scene.isEmpty()) {
            return;
        }
        MumuApi.getInstance().sendSmsCode(account, scene, new HttpCallback<BaseResponse>(activity) {
            @Override
            public void onSuccess(BaseResponse response) {
                onSmsCodeSent(true, response.getMsg());
            }

            @Override
            public void onError(int code, String msg) {
                onSmsCodeSent(false, msg);
            }
        });
    }

    public void onSmsCodeSent(boolean sent, String msg) {
    }

    /** Logs in with the account and its password or SMS code; pages that log in override it. */
    public void startLogin(String account, String secret, boolean viaDialog) {
    }

    public void bindPhone(String ticket, String phone, String code) {
    }

    public void onPasswordInputChanged(boolean hasContent) {
    }

    public void onLoginError(int code, String msg, boolean viaDialog) {
        MumuLogger.logError("login failed", getLoginType(), code, msg);
    }

    public void onRegisterError(int pageType, int code, String msg, boolean viaDialog) {
        MumuLogger.logError("register failed", pageType, code, msg);
    }

    /** Puts the account first in this page type's history. */
    public void saveAccount(String account) {
        List<String> accounts = new ArrayList<>(AccountUtils.loadHistory(activity, getLoginType()));
        accounts.remove(account);
        accounts.add(0, account);
        AccountUtils.saveHistory(activity, getLoginType(), accounts);
    }

    /** The login went through: the screen hands the session's account on and closes. */
    public void finishLogin(boolean viaDialog) {
        activity.notifyLogin(ConfigManager.getInstance().getCurrentSession().convert(getLoginType()));
    }

    /** Pages showing the WeChat code (MuMuWechatLoginLayout) override these. */
    public void requestQrcode() {
    }

    public void notifyWechatTicket(String ticket, boolean needBindMobile) {
    }

    public void setRefreshTip(String tip) {
    }

    public void onLoginFailed(int code, String msg, boolean autoLogin) {
    }

    public void onLoginSuccess(boolean autoLogin) {
    }
}
