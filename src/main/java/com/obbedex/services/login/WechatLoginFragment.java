/*
 * Shows a WeChat QR code and polls the server until the user scans it, for one of three flows
 * chosen by the "from" argument: login by default, account binding for 2, and identity
 * verification for 3. onCreateView reads the arguments, inflates the layout once, and calls
 * initViews and then dispatchByFrom. dispatchByFrom requests a QR code, and loadQrcode stores the
 * returned wechatTicket and draws the image. Each poll made by scheduleStatusPoll waits 5 seconds
 * and then calls the check for the current flow; a pending answer schedules the next poll, so
 * polling runs as a chain of one-shot threads. Final results show success and navigate onward,
 * while errors show the refresh button, which restarts the same flow.
 */
package com.obbedex.services.login;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.AccountUtils;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.BindPhoneFragment;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.BackPressListener;
import com.obbedex.services.external.hex.ConfigManager;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.HeartBeatScheduler;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.LoginResponse;
import com.obbedex.services.external.hex.LoginUtils;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.ModifyPswFragment;
import com.obbedex.services.external.hex.QrcodeResponse;
import com.obbedex.services.external.hex.UserInfo;
import com.obbedex.services.external.hex.UserPayInfo;
import com.obbedex.services.external.hex.WechatVerifyResponse;
import com.obbedex.services.view.TitleBarView;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于展示微信二维码登录、绑定及验证的页面。
 */
public class WechatLoginFragment extends BaseFragment implements BackPressListener {

    /**
     * 点击的按钮入口来源。
     */
    private int loginFrom;
    /**
     * 校验类型。
     */
    private String verifyType;

    //微信票据
    private String wechatTicket = "";

    /**
     * Holds the inflated layout across onCreateView calls, so the views and their current QR state
     * are reused when the fragment comes back from the back stack instead of being inflated again.
     */
    protected View rootView;
    //主要显示微信二维码的位置
    private ImageView qrcodeView;
    //状况的提示语
    private TextView tipView;
    //页面loading的状态
    private View loadingView;
    //微信验证的结果
    private ImageView resultView;
    //刷新按钮
    private TextView refreshView;

    //透传给下一个页面的参数
    private String ticket;

    /**
     * Looks up the child views, builds the title bar for the current loginFrom mode and wires the
     * refresh button. It must run after rootView is assigned, because setupTitleBar finds the
     * title bar through rootView.
     */
    private void initViews(View view) {
        qrcodeView = view.findViewById(ResourceHelper.getResId("", "mumu_sdk_wechat_qrcode_view"));
        tipView = view.findViewById(ResourceHelper.getResId("", "mumu_sdk_wechat_login_tip"));
        loadingView = view.findViewById(ResourceHelper.getResId("", "mumu_sdk_wechat_loading_layout"));
        resultView = view.findViewById(ResourceHelper.getResId("", "mumu_sdk_wechat_result_view"));
        refreshView = view.findViewById(ResourceHelper.getResId("", "mumu_sdk_wechat_refresh_view"));
        TitleBarView titleBarView = view.findViewById(ResourceHelper.getResId("", "mumu_sdk_title_bar_view"));

        // Mode 2 gets a back title with no extra logic; mode 3 picks its title from verifyType;
        // every other value is treated as the login entry.
        if (loginFrom == 2) {
            setupTitleBar(ResourceHelper.getResId("string", ""));
        } else if (loginFrom == 3) {
            // 个人中心 微信验证
            int titleId =  ResourceHelper.getResId("string", "mumu_sdk_user_center_wechat_verify");
            // The title starts as the generic verify string and is replaced for each known verify
            // type; any other type keeps the generic title.
            switch (verifyType) {
                case "psw_change":
                    titleId =  ResourceHelper.getResId("string", "");
                    break;
                case "mobi_bind":
                    titleId =  ResourceHelper.getResId("string", "");
                    break;
                case "pay_psw_change":
                    // The title depends on whether the stored pay info says a payment password is
                    // already set; handleVerifyResult uses the same check, so the later page title
                    // matches this one.
                    UserPayInfo payInfo = ConfigManager.getInstance().getUserPayInfo(ConfigManager.getInstance().getUserId());
                    // 根据是否设置过支付密码显示不同标题
                    if (payInfo != null && payInfo.isSetPayPsw()){
                        titleId =  ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_pay_password");
                    }else {
                        titleId =  ResourceHelper.getResId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content");
                    }
                    break;
                default:
                    break;
            }
            setupTitleBar( titleId);
        } else {
            // Login entry: back goes through goBack, and the close button is only shown when
            // LoginUtils allows it. The close listener is attached either way, and it notifies the
            // activity of a cancel before finishing it.
            titleBarView
                .showBackTitle(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           goBack();
                       }
                   },
                    getString(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_wechat")));
            if (LoginUtils.isDisplayCloseButton()){
                titleBarView.showCloseButton();
            }
            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.notifyCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
                    activity.finish();
                }
            });
            EventTracker.trackEvent("login_wechat_page");
        }
        // Sets the initial tip text for this mode before the first QR request starts.
        resetTip();
        // 设置刷新按钮
        Resources resources = getResources();
        int resId =  ResourceHelper.getResId("drawable", "mumu_sdk_wechat_qrcode_refresh");
        Drawable icon = resources.getDrawable(resId);
        int size = resources
                .getDimensionPixelSize(ResourceHelper.getResId(
                        "dimen",
                        "mumu_sdk_login_wechat_refresh_size"
                ));
        // The bounds are required because setCompoundDrawables draws the drawable at its own
        // bounds; without them the icon would have zero size.
        icon.setBounds(0, 0, size, size);
        refreshView.setCompoundDrawables(icon, null, null, null);
        // Refresh restores the mode's tip and reruns the mode's request, which fetches a new QR
        // code and a new wechatTicket.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTip();
                dispatchByFrom();
            }
        });
    }

    /**
     * Handles one login poll result: a pending code schedules another poll; the bind-mobile code
     * hands off to goToBindMobile; any other code counts as a completed login, which is shown as
     * success, then saved through AccountUtils and WechatAuthHelper in that order.
     */
    private void handleAuthResult(LoginResponse info) {
        switch (info.code) {
            case BaseResponse.CODE_PENDING:
                //等待用户验证结果
                if (getActivity() != null) {
                    // The next poll is posted through the activity's UI thread; if the fragment is
                    // detached, no poll is scheduled and the chain stops.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scheduleStatusPoll();
                        }
                    });
                }
                break;
            case BaseResponse.CODE_BIND_MOBILE:
                EventTracker.trackEvent("login_wechat_auth_success");
                //需要跳转到绑定手机流程
                goToBindMobile(info);
                break;
            default:
                EventTracker.trackEvent("login_wechat_auth_success");
                //正常登陆绑定流程。
                //提示登录成功
                EventTracker.trackEvent("login_wechat_success");
                showSuccess(info.msg);
                AccountUtils.saveAccount(info);
                WechatAuthHelper.saveLoginResult(activity, "", info);
                break;
        }
    }

    /**
     * Both the QR URL and the ticket must be present, and the fragment must still be attached;
     * otherwise the failed state with refresh is shown. Polling only starts once the image has
     * loaded, so no check runs for a code the user never saw.
     */
    private void loadQrcode(QrcodeResponse response) {
        hideLoading();
        String qrcode = response.getQrcodeUrl();
        String wechatTicket = response.getWechatTicket();
        if (qrcode != null && wechatTicket != null && getActivity() != null) {
            //扫码后的验证时都需要用到服务器下发的微信票据
            this.wechatTicket = wechatTicket;
            ImageLoader loader = new ImageLoader(getActivity());
            loader.load(qrcode, new ImageLoader.Listener() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    qrcodeView.setImageBitmap(bitmap);
                    resetTip();
                    scheduleStatusPoll();
                    HeartBeatScheduler.reportStatus(true, "");
                }

                @Override
                public void onLoadFailed() {
                    showRefreshFailed();
                    HeartBeatScheduler.reportStatus(false, "");
                }
            });
        } else {
            showRefreshFailed();
        }
    }

    /**
     * Handles one verification poll result. Pending reschedules the poll. Anything else shows
     * success and then opens the follow-up page chosen by verifyType, with its arguments built
     * here.
     */
    private void handleVerifyResult(WechatVerifyResponse response) {
        if (response.code == BaseResponse.CODE_PENDING) {
            //等待用户验证结果
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scheduleStatusPoll();
                    }
                });
            }
        } else {
            //提示验证成功
            showSuccess(response.msg);
            // The page-level ticket passed into this fragment travels under KEY_TICKET. Each
            // branch also adds a "ticket" entry taken from the server response.
            Bundle arguments = new Bundle();
            arguments.putString(BaseFragment.KEY_TICKET, ticket);
            UserPayInfo payInfo = ConfigManager.getInstance().getUserPayInfo(ConfigManager.getInstance().getUserId());
            // 校验后根据校验类型跳转
            switch (verifyType) {
                case "mobi_bind":
                    Fragment bindPhoneFragment = new BindPhoneFragment();
                    // bind_type 2 separates this bind request from the login-time bind in
                    // goToBindMobile, which uses 4.
                    arguments.putInt(
                            "bind_type",
                            2
                    );
                    arguments.putInt(
                            "theme",
                            2
                    );
                    arguments.putInt(
                            "center_title_id",
                            ResourceHelper.getResId("string", "mumu_sdk_user_center_input_bind_phone")
                    );
                    arguments.putString("ticket",response.wechatTicket);
                    bindPhoneFragment.setArguments(arguments);
                    activity.showFragment(bindPhoneFragment, true, "BindPhoneFragment");
                    break;
                case "psw_change":
                    // 修改密码
                    Fragment modifyPswFragment = new ModifyPswFragment();
                    arguments.putString("type", "type_update_psw_by_wechat");
                    //ticket一定为服务器下发而非取之于缓存
                    arguments.putString("ticket", response.wechatTicket);
                    arguments.putInt("theme", 2);
                    // The title picks the modify-password or set-password string from the stored
                    // isSetPsw flag, for example false gives the set-password title.
                    arguments.putInt(
                            "center_title_id",
                            // 是否设置过密码
                            payInfo != null && payInfo.isSetPsw()
                                    ? ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_password")
                                    : ResourceHelper.getResId("string", "mumu_sdk_user_center_set_pw_title")
                    );
                    modifyPswFragment.setArguments(arguments);
                    activity.showFragment(modifyPswFragment, true, "ModifyPswFragment");
                    break;
                case "pay_psw_change":
                    // 修改支付密码
                    //ticket一定为服务器下发而非取之于缓存
                    arguments.putInt("theme", 2);
                    arguments.putString("type", "type_update_pay_psw_wechat");
                    arguments.putString("ticket", response.wechatTicket);
                    arguments.putInt(
                            "center_title_id",
                            // 是否设置过支付密码
                            payInfo != null && payInfo.isSetPayPsw()
                                    ? ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_pay_password")
                                    : ResourceHelper.getResId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content")
                    );
                    Fragment modifyPayPswFragment = new ModifyPswFragment();
                    modifyPayPswFragment.setArguments(arguments);
                    activity.showFragment(modifyPayPswFragment, true, "ModifyPswFragment");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles one bind poll result. Pending reschedules the poll. Otherwise it marks WeChat as
     * bound in both the session user and the stored pay info, saves both, and pops back to
     * AccountManageFragment.
     */
    private void handleBindResult(BaseResponse response) {
        if (response.code == BaseResponse.CODE_PENDING) {
            //等待用户验证结果
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scheduleStatusPoll();
                    }
                });
            }
        } else {
            EventTracker.trackEvent("account_wechat_bind_success");
            //提示绑定成功
            showSuccess(response.msg);
            // Marks the account as bound to WeChat
            UserInfo userInfo = ConfigManager.getInstance().getCurrentSession();
            // Each record is updated only if it exists, so a missing session or missing pay info
            // just skips that update.
            if (userInfo != null){
                userInfo.setBindWechat(true);
                ConfigManager.getInstance().saveUser(userInfo);
            }
            UserPayInfo payInfo = ConfigManager.getInstance().getUserPayInfo(ConfigManager.getInstance().getUserId());
            if (payInfo != null) {
                payInfo.setBindWechat(true);
                ConfigManager.getInstance().savePayInfo(payInfo);
            }
            // 回退到账号中心入口
            activity.popToFragment("AccountManageFragment");
        }
    }

    /**
     * Success is a final state: the loading view is hidden, the success icon and server message
     * are shown, and the refresh button is removed.
     */
    private void showSuccess(String message) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_wechat_login_success"));
        tipView.setText(message);
        refreshView.setVisibility(View.GONE);
    }

    /**
     * The reason code 1301 gets the warning icon. Every other code gets the failure icon, with a
     * fallback message chosen by loginFrom when none was given. Both paths leave refresh visible.
     * Internal checks pass -1 with a null message, so they always take the fallback.
     */
    private void handleError(String message, int reason) {
        if (reason == 1301) {
            //微信验证超时
            showWarning(message);
        } else {
            if (message == null) {
                //统一采用loginFrom来区分对应的错误提示
                switch (loginFrom) {
                    case 2:
                        message = "";
                        break;
                    case 3:
                        message = "";
                        break;
                    default:
                        message = "";
                        break;
                }
            }
            showFailure(message);
        }
    }

    /**
     * 设置标题栏
     */
    private void setupTitleBar(int titleId) {
        // Used by the bind and verify modes. The close button first lets the activity handle back
        // and only finishes the activity if handleBack returns false.
        TitleBarView titleBarView = rootView
            .findViewById(ResourceHelper.getResId(
                    "",
                    "mumu_sdk_title_bar_view"));
        titleBarView
                .showBackTitle(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                        }
                    },
                    getString(titleId));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.handleBack()) return;
                activity.finish();
            }
        });
        if (LoginUtils.isDisplayCloseButton()){
            titleBarView.showCloseButton();
        }
    }

    /**
     * 跳转到绑定手机流程。
     */
    private void goToBindMobile(LoginResponse info) {
        // The account is saved before the bind page opens, so the session exists while the user
        // binds a phone. The login ticket and uid are passed in the arguments, with theme 1 and
        // bind_type 4.
        EventTracker.trackEvent("login_wechat_to_bind_mobile");
        AccountUtils.saveAccount(info);
        showSuccess(info.msg);
        String ticket = info.ticket;
        int uid = info.uid;
        Bundle arguments = new Bundle();
        arguments.putInt(
                "theme",
                1
        );
        arguments.putInt(
                "bind_type",
                // 区分跳转页面
                4
        );
        // 存储ticket，uid
        arguments.putString(
                "ticket",
                ticket
        );
        arguments.putInt(
                "user_id",
                uid
        );
        Fragment bindPhoneFragment = new BindPhoneFragment();
        bindPhoneFragment.setArguments(arguments);
        activity.showFragment(bindPhoneFragment, true, "BindPhoneFragment");
        //埋点登录成功
        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(info.uid));
    }

    /**
     * Same layout as showWarning except for the icon; both keep refresh visible so the user can
     * retry.
     */
    private void showFailure(String message) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_wechat_login_failed"));
        tipView.setText(message);
        refreshView.setVisibility(View.VISIBLE);
    }

    private void showWarning(String message) {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_wechat_login_warn"));
        tipView.setText(message);
        refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Always returns true, so the host never handles back itself; goBack decides where to go.
     */
    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    /**
     * Mode 2 pops straight to IdentifyUserFragment instead of the previous entry; every other mode
     * uses the activity's normal back.
     */
    private void goBack() {
        if (loginFrom == 2) {
            //需要回退到查找到用户名这个步骤
            activity.popToFragment("IdentifyUserFragment");
        } else {
            activity.goBack();
        }
    }

    /**
     * Mode 2 request: needs the current session token to ask for a bind QR code. With no attached
     * activity or no session, it shows the failed state and reports a failed status instead of
     * calling the server.
     */
    private void requestQrcode() {
        UserInfo info = ConfigManager.getInstance().getCurrentSession();
        if (getActivity() == null || info == null) {
            showRefreshFailed();
            HeartBeatScheduler.reportStatus(false,"当前页面已经销毁");
            return;
        }
        showLoading();
        MumuApi.getInstance().fetchBindQrcode(info.getToken(), new ApiCallback<QrcodeResponse>(getActivity()) {
            @Override
            public void onSuccess(QrcodeResponse response) {
                HeartBeatScheduler.trackEvent("","");
                loadQrcode(response);
            }

            @Override
            public void onFailure(int code, String error) {
                showRefreshFailed();
                HeartBeatScheduler.reportStatus(false,error);
            }
        }
        );
    }

    /**
     * Login mode runs two async steps: WechatAuthHelper.authorize, then fetchLoginQrcode.
     * Attachment is checked before each step because the fragment can detach while authorization
     * is in progress.
     */
    private void startWechatAuth() {
        if (getActivity() == null) {
            HeartBeatScheduler.reportStatus(false,"当前页面已经销毁");
            showRefreshFailed();
            return;
        }
        showLoading();
        WechatAuthHelper.authorize(getActivity(), new WechatAuthHelper.WechatAuthCallback() {
            @Override
            public void onSuccess(final String deviceId) {
                if (getActivity() == null) {
                    HeartBeatScheduler.reportStatus(false,"当前页面已经销毁");
                    showRefreshFailed();
                    return;
                }
                MumuApi.getInstance().fetchLoginQrcode(
                        new ApiCallback<QrcodeResponse>(getActivity()) {
                            @Override
                            public void onFailure(int code, String error) {
                                showRefreshFailed();
                                HeartBeatScheduler.reportStatus(false,error);
                            }

                            @Override
                            public void onSuccess(QrcodeResponse response) {
                                loadQrcode(response);
                            }
                        }
                );
            }

            @Override
            public void onFailure(int code, String message) {
                // Authorization errors pass their code as the reason, so a 1301 code shows the
                // warning rather than the failure icon.
                handleError(message, code);
            }
        });
    }

    /**
     * Mode 3 request: sends the token and verifyType to the server. An empty verifyType is treated
     * like a destroyed page, so no request is made.
     */
    private void requestVerifyQrcode() {
        // 根据 类型选择不同的验证类型
        UserInfo info = ConfigManager.getInstance().getCurrentSession();
        if (getActivity() == null || info == null || verifyType.isEmpty()) {
            HeartBeatScheduler.reportStatus(false,"当前页面已经销毁");
            showRefreshFailed();
            return;
        }

        showLoading();
        MumuApi.getInstance().fetchVerifyQrcode(
                info.getToken(),
                verifyType,
                new ApiCallback<QrcodeResponse>(getActivity()) {
                    @Override
                    public void onFailure(int code, String error) {
                        showRefreshFailed();
                        HeartBeatScheduler.reportStatus(false,error);
                    }

                    @Override
                    public void onSuccess(QrcodeResponse response) {
                        loadQrcode(response);
                    }
                }
        );
    }

    /**
     * One bind poll: sends the session token and the QR's wechatTicket. A null session or a
     * detached fragment ends polling through handleError with the fallback message.
     */
    private void bindWechatAccount() {
        UserInfo info = ConfigManager.getInstance().getCurrentSession();
        if (getActivity() == null || info == null) {
            handleError(null, -1);
            return;
        }
        MumuApi.getInstance().bindWechat(info.getToken(), wechatTicket, new ApiCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                handleBindResult(data);
            }

            @Override
            public void onFailure(int code, String error) {
                EventTracker.trackEvent("account_wechat_bind_fail");
                handleError(error, code);
            }
        });
    }

    /**
     * One login poll: needs no session, only wechatTicket. The parseResponse override records the
     * auth event and returns what WechatAuthHelper.saveLoginResult gives for the raw response.
     */
    private void checkWechatLogin() {
        MumuApi.getInstance().loginWithWechat(wechatTicket, new ApiCallback<LoginResponse>(getActivity()) {
            @Override
            protected String parseResponse(LoginResponse response) {
                EventTracker.trackEvent("login_wechat_auth_success");
                return WechatAuthHelper.saveLoginResult(getActivity(), "", response);
            }

            @Override
            public void onSuccess(LoginResponse response) {
                handleAuthResult(response);
            }

            @Override
            public void onFailure(int code, String error) {
                EventTracker.trackEvent("login_wechat_auth_fail");
                EventTracker.trackEvent("login_wechat_fail");
                handleError(error, code);
            }
        });
    }

    /**
     * One verify poll: needs the session token together with wechatTicket; its result goes to
     * handleVerifyResult.
     */
    private void checkWechatVerify() {
        UserInfo info = ConfigManager.getInstance().getCurrentSession();

        if (getActivity() == null || info == null) {
            handleError(null, -1);
            return;
        }
        MumuApi.getInstance().verifyWechat(info.getToken(), wechatTicket, new ApiCallback<WechatVerifyResponse>(getActivity()) {
            @Override
            public void onSuccess(WechatVerifyResponse data) {
                handleVerifyResult(data);
            }

            @Override
            public void onFailure(int code, String error) {
                handleError(error, code);

            }
        });
    }

    /**
     * Maps loginFrom to its QR request: 2 binds, 3 verifies, and any other value starts the login
     * authorization. It is called on first creation and on each refresh.
     */
    private void dispatchByFrom() {
        switch (loginFrom) {
            case 2:
                //请求微信绑定二维码
                requestQrcode();
                break;
            case 3:
                requestVerifyQrcode();
                break;
            default:
                // 发起微信登录授权请求
                startWechatAuth();
                break;
        }

    }

    /**
     * Chooses the tip string by mode. This switch tests 1 and 2, while the other switches test 2
     * and 3, so mode 3 uses the default tip here. The int passed to setText is resolved as a
     * string resource.
     */
    private void resetTip() {
        String tipName;
        switch (loginFrom) {
            case 1:
                tipName = "";
                break;
            case 2:
                tipName = "";
                break;
            default:
                tipName = "";
                break;
        }
        tipView.setText(ResourceHelper.getResId("string", tipName));
    }

    /**
     * Used for request or image failures: the tip is cleared, the failure icon is shown, and
     * refresh is made visible.
     */
    private void showRefreshFailed() {
        hideLoading();
        resultView.setVisibility(View.VISIBLE);
        resultView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_wechat_login_failed"));
        tipView.setText("");
        refreshView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hides the result icon and the refresh button while a request is in flight, so refresh can't
     * start a second request during loading.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.GONE);
        refreshView.setVisibility(View.GONE);
    }

    /**
     * 延迟5s后查询扫码结果
     */
    private void scheduleStatusPoll() {
        // An empty ticket means no QR code was loaded yet, so polling ends with the fallback error
        // instead of sending an empty ticket.
        if (wechatTicket.isEmpty()) {
            handleError(null, -1);
            return;
        }
        // Each call starts one thread that makes exactly one check. Only a pending result starts
        // the next thread, so at most one poll follows each response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt is only logged, and the check then runs at once instead of
                    // after the full 5000 ms.
                    Thread.sleep(5000L);
                } catch (InterruptedException e) {
                    MumuLogger.logException(e);
                }
                if (getActivity() == null) {
                    handleError(null, -1);
                    return;
                }
                switch (loginFrom) {
                    case 2:
                        //轮询微信绑定与否
                        bindWechatAccount();
                        break;
                    case 3:
                        //轮询微信校验与否
                        checkWechatVerify();
                        break;
                    default:
                        //轮询微信登录与否
                        checkWechatLogin();
                        break;
                }

            }
        }).start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read on every call. The defaults are 0 for from, which gives login mode,
        // and empty strings for the verify type and ticket.
        Bundle bundle = getArguments();
        if(bundle != null) {
            loginFrom = bundle.getInt("from", 0);
            verifyType = bundle.getString("verify_type", "");
            ticket = bundle.getString(BaseFragment.KEY_TICKET, "");
        }

        // Inflation, view setup and the first QR request happen only once. A reused root is
        // detached from its old parent; endViewTransition first ends any pending transition on it,
        // so that removeView detaches it and it can be returned again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getContext())
                    .inflate(ResourceHelper.getResId(
                            "layout", "mumu_sdk_fragment_wechat_login"
                            ), container, false);
            initViews(rootView);
            dispatchByFrom();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // The page-view analytics and heartbeat calls run on every onCreateView, including when
        // the root view is reused.
        try {
            JSONObject properties = new JSONObject();
            properties.put("page_type", 3);
            UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", properties);
        }catch (JSONException e){
            MumuLogger.logException(e);
        }

        HeartBeatScheduler.trackPageView("微信二维码页面");
        HeartBeatScheduler.trackEvent("","");
        return rootView;
    }

}
