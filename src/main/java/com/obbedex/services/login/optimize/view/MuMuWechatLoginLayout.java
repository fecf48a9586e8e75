/*
 * Shows a WeChat QR-code login and relays its state between the host LoginPageView and the views.
 * The host is asked for a QR code, and showQrcode receives the result. The image is then loaded,
 * and only after it is shown is the ticket passed back through notifyLoginTicket. The host later
 * reports the outcome through onLoginResult. wechatTicket is set when a QR result arrives, cleared
 * on any failure, and reused by startLogin to skip fetching a new code. waitingForLogin, set by
 * startLogin and cleared by stopWaiting, gates every ticket notification.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.AccountUtils;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.BindMobileFragment;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.HeartBeatScheduler;
import com.obbedex.services.external.hex.ImageLoader;
import com.obbedex.services.external.hex.LoginPageView;
import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.ViewUtil;
import com.obbedex.services.external.hex.WechatQrcodeResult;
import com.obbedex.services.login.WechatAuthHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.ToastUtil;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

public class MuMuWechatLoginLayout extends RelativeLayout {

    private TextView tipView = null;
    private ImageView qrcodeView = null;
    private ImageView resultView = null;
    private MuMuSdkStrokeView refreshView = null;
    private LoadingView loadingView = null;
    /**
     * Host page set by startLogin or setLoginPageView; every QR request and login outcome goes
     * through it, and each use is null-checked.
     */
    private LoginPageView loginCallback = null;

    /**
     * Non-null means a QR code was received and not yet invalidated by a failure.
     */
    private String wechatTicket = null;
    private boolean waitingForLogin = false;
    private boolean needBindMobile = false;
    /**
     * Stays 3 until startLogin sets it; written to both the login-type and login-from keys of the
     * bind-mobile bundle.
     */
    private int loginType = 3;

    public MuMuWechatLoginLayout(Context context) {
        super(context);
        initLayout();
    }

    public MuMuWechatLoginLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public MuMuWechatLoginLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initViews(Context context) {
        if (context == null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the container is this layout and child lookups search its
        // inflated children.
        View container = layoutInflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_wechat_login"), this, true);
        if (container == null) {
            return;
        }
        tipView = container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_login_tip"));
        qrcodeView = container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_qrcode_view"));
        resultView = container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_result_view"));
        refreshView = container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_refresh_view"));
        loadingView = container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_loading_layout"));
        layoutViews();
        if (refreshView != null) {
            // Refresh clears the result views, asks the host for a new QR code, then sets the
            // host's refresh tip text.
            ViewUtil.setOnClick(refreshView, new ViewUtil.ViewClickCallback() {

                @Override
                public void onClick() {
                    getWechatQrcodeToLogin();
                    if (loginCallback != null) {
                        loginCallback.setRefreshTip("刷新二维码");
                    }
                }
            });
        }
    }

    /**
     * The account is saved and the success image shown before BindMobileFragment opens with the
     * ticket and uid. Without a host or its activity the navigation is skipped, but the save and
     * analytics login still run.
     */
    private void handleBindMobile(LoginResult loginResult) {
        // 登录成功，跳转绑定手机
        EventTracker.trackEvent("login_wechat_to_bind_mobile");
        AccountUtils.saveAccount(loginResult);
        showLoginSuccess();
        String loginTicket = loginResult.ticket;
        int userId = loginResult.uid;
        Bundle bundle = new Bundle();
        bundle.putInt(LoginPageView.KEY_LOGIN_TYPE, loginType);
        bundle.putInt(LoginPageView.KEY_LOGIN_FROM, loginType);
        bundle.putString("ticket", loginTicket);
        bundle.putInt("user_id", userId);
        Fragment fragment = new BindMobileFragment();
        fragment.setArguments(bundle);
        if (loginCallback != null) {
            BaseActivity activity = loginCallback.activity;
            if (activity != null) {
                activity.showFragment(fragment);
            }
        }
        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(loginResult.uid));
    }

    private void handleQrcodeResult(WechatQrcodeResult qrcodeResult) {
        // Clears any previous success or failure state first; on a null result it returns there,
        // leaving the old ticket in place.
        resetViews();
        if (qrcodeResult == null) {
            return;
        }
        // Stored before the image loads; a load error clears it again through showQrcodeFailure.
        wechatTicket = qrcodeResult.getWechatTicket();
        Context context = getContext();
        if (context == null) {
            return;
        }
        String qrUrl = qrcodeResult.getQrcodeUrl();
        // Without a QR view nothing loads, so the host is never sent this ticket.
        if (qrcodeView != null) {
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.load(qrUrl, new ImageLoader.Callback() {

                @Override
                public void onSuccess(Bitmap bitmap) {
                    qrcodeView.setImageBitmap(bitmap);
                    // The host receives the ticket only after the image is on screen, and only
                    // while waitingForLogin is set.
                    notifyLoginTicket();
                    HeartBeatScheduler.reportStatus(true, "");
                }

                @Override
                public void onError() {
                    showQrcodeFailure("加载二维码图片链接失败");
                }
            });
        }
    }

    private void showQrcodeFailure(String msg) {
        // Clearing the ticket makes the next startLogin request a fresh QR code.
        wechatTicket = null;
        hideLoading();
        if (resultView != null) {
            ViewUtil.setVisibility(resultView, VISIBLE);
            // The failure state is a blank result area plus the refresh option; the message also
            // goes to HeartBeatScheduler and a toast.
            resultView.setImageDrawable(null);
        }
        ViewUtil.setVisibility(refreshView, VISIBLE);
        HeartBeatScheduler.reportStatus(false, msg);
        ToastUtil.show(msg);
    }

    /**
     * Fixed dp layout: the tip sits 44 dp from the top, the QR and result views are 132 dp squares
     * 28 dp down, and the refresh view sits 59 dp down. Margins apply only when the params are
     * MarginLayoutParams.
     */
    private void layoutViews() {
        int gapSmall = DimenUtil.dpToPx(8);
        int heightSmall = DimenUtil.dpToPx(24);
        int heightMid = DimenUtil.dpToPx(26);
        int gapMid = DimenUtil.dpToPx(28);
        int paddingMid = DimenUtil.dpToPx(32);
        int gapBig = DimenUtil.dpToPx(44);
        int refreshTopMargin = DimenUtil.dpToPx(59);
        int qrcodeSize = DimenUtil.dpToPx(132);
        if (tipView != null) {
            ViewGroup.LayoutParams lp = tipView.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                ((MarginLayoutParams)lp).topMargin = gapBig;
                tipView.setLayoutParams(lp);
            }
            tipView.setMinHeight(heightSmall);
            DimenUtil.setTextSize(tipView, 16);
        }
        if (qrcodeView != null) {
            ViewGroup.LayoutParams lp = ViewUtil.setSize(qrcodeView, qrcodeSize, qrcodeSize);
            if (lp instanceof MarginLayoutParams) {
                ((MarginLayoutParams)lp).topMargin = gapMid;
                qrcodeView.setLayoutParams(lp);
            }
        }
        if (resultView != null) {
            ViewGroup.LayoutParams lp = ViewUtil.setSize(resultView, qrcodeSize, qrcodeSize);
            if (lp instanceof MarginLayoutParams) {
                ((MarginLayoutParams)lp).topMargin = gapMid;
                resultView.setLayoutParams(lp);
            }
            resultView.setPadding(paddingMid, paddingMid, paddingMid, paddingMid);
        }
        if (refreshView != null) {
            ViewGroup.LayoutParams lp = refreshView.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                ((MarginLayoutParams)lp).topMargin = refreshTopMargin;
                refreshView.setLayoutParams(lp);
            }
            refreshView.setMinWidth(qrcodeSize);
            refreshView.setMinHeight(heightMid);
            refreshView.setCompoundDrawablePadding(gapSmall);
            Resources resources = getResources();
            if (resources != null) {
                Drawable drawable = ResourcesCompat.getDrawable(resources, ResourceHelper.getResId("drawable", "mumu_sdk_wechat_qrcode_refresh2"), null);
                if (drawable != null) {
                    // The refresh icon is bounded to 32x32 dp and placed below the text as the
                    // bottom compound drawable.
                    drawable.setBounds(0, 0, paddingMid, paddingMid);
                    refreshView.setCompoundDrawables(null, null, null, drawable);
                }
            }
            DimenUtil.setTextSize(refreshView, 18);
        }
    }

    private void showQueryFailed(String msg) {
        wechatTicket = null;
        Context context = getContext();
        // A null or empty message is replaced with the generic login-failed string from resources
        // when a context is available.
        if (msg == null || msg.isEmpty()) {
            if (context != null) {
                msg = context.getString(ResourceHelper.getResId("string", "mumu_sdk_login_failed"));
            } else {
                msg = null;
            }
        }
        setUIByQueryFailed(msg);
    }

    private void initLayout() {
        try {
            initViews(getContext());
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
    }

    private void hideLoading() {
        ViewUtil.setVisibility(loadingView, GONE);
    }

    /**
     * Base state: loading, result and refresh views hidden and the result image cleared; the QR
     * image itself is left as is.
     */
    private void resetViews() {
        hideLoading();
        ViewUtil.setVisibility(resultView, GONE);
        ViewUtil.setVisibility(refreshView, GONE);
        if (resultView != null) {
            resultView.setImageDrawable(null);
        }
    }

    private void showLoginSuccess() {
        resetViews();
        if (resultView != null) {
            ViewUtil.setVisibility(resultView, VISIBLE);
            resultView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_wechat_login_success"));
        }
    }

    private void notifyLoginTicket() {
        // Ticket notifications are dropped unless startLogin has run since the last stopWaiting.
        if (waitingForLogin) {
            if (loginCallback != null) {
                loginCallback.notifyWechatTicket(wechatTicket, needBindMobile);
            }
        }
    }

    /**
     * Only clears the views and asks the host; the new code arrives later through showQrcode.
     */
    private void getWechatQrcodeToLogin() {
        resetViews();
        if (loginCallback != null) {
            loginCallback.requestQrcode();
        }
    }

    /**
     * 显示查询失败的界面
     */
    private void setUIByQueryFailed(String msg) {
        // Unlike showQrcodeFailure, this path does not report to HeartBeatScheduler.
        wechatTicket = null;
        resetViews();
        if (resultView != null) {
            ViewUtil.setVisibility(resultView, VISIBLE);
            resultView.setImageDrawable(null);
        }
        ViewUtil.setVisibility(refreshView, VISIBLE);
        ToastUtil.show(msg);
    }

    /**
     * 显示查询过期的界面
     */
    private void setUIByQueryOverdue(String msg) {
        hideLoading();
        if (resultView != null) {
            ViewUtil.setVisibility(resultView, VISIBLE);
            resultView.setImageDrawable(null);
        }
        ViewUtil.setVisibility(refreshView, VISIBLE);
        ToastUtil.show(msg);
    }

    public void stopWaiting() {
        waitingForLogin = false;
    }

    /**
     * A null result shows the failure UI and passes the given code to onLoginFailed. Code 1302
     * re-sends the ticket and returns without changing the UI. Code 3002 shows success, then runs
     * the bind-mobile flow. Any other code saves the account and completes the login.
     */
    public void onLoginResult(LoginResult result, int code, String msg, boolean isAutoLogin) {
        if (result == null) {
            showQueryFailed(msg);
            if (loginCallback != null) {
                loginCallback.onLoginFailed(code, msg, isAutoLogin);
            }
            return;
        }
        int resCode = result.code;
        if (resCode == BaseResponse.CODE_PENDING) {
            notifyLoginTicket();
            return;
        }
        showLoginSuccess();
        EventTracker.trackEvent("login_wechat_auth_success");
        if (resCode == BaseResponse.CODE_BIND_MOBILE) {
            // 跳转绑定手机
            handleBindMobile(result);
        } else {
            // 微信登录
            EventTracker.trackEvent("login_wechat_success");
            AccountUtils.saveAccount(result);
            // Without a host the account is still saved, but processLogin and the success
            // callback are skipped.
            if (loginCallback != null) {
                WechatAuthHelper.processLogin(loginCallback.activity, "", result);
                loginCallback.onLoginSuccess(isAutoLogin);
            }
        }
    }

    public void startLogin(LoginPageView loginPageView, boolean needBindMobile, int loginType) {
        // Set first, so the notifyLoginTicket call below can reach the host.
        waitingForLogin = true;
        this.loginCallback = loginPageView;
        this.needBindMobile = needBindMobile;
        this.loginType = loginType;
        String ticket = wechatTicket;
        resetViews();
        // An existing ticket is reused: e.g. a second call while "t1" is stored re-sends "t1"
        // instead of requesting a new code.
        if (ticket == null || ticket.isEmpty()) {
            getWechatQrcodeToLogin();
        } else {
            notifyLoginTicket();
        }
    }

    public void showQrcode(WechatQrcodeResult wechatQrcode, String msg) {
        // A result without data counts as a failure and shows the caller's message.
        if (wechatQrcode == null || wechatQrcode.data == null) {
            showQrcodeFailure(msg);
        } else {
            handleQrcodeResult(wechatQrcode);
        }
    }

    public void setLoginPageView(LoginPageView loginPageView) {
        loginCallback = loginPageView;
    }
}
