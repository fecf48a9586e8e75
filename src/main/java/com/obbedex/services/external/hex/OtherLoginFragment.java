/*
 * The other ways to log in: the WeChat QR code, shown once the agreement box is ticked, which the
 * player scans with the phone (this page asks the server every two seconds whether it was scanned),
 * the account login and the accounts that logged in on this device (share login). Back returns to
 * the page it came from.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.login.optimize.view.MuMuWechatLoginLayout;

/**
 * The page keeps three pieces of shared state: the poll handler, the WeChat layout and the
 * agreement box. onCreateView sets the two views, and the callbacks, the QR request and the
 * teardown read them afterwards, so none of those may run before the view exists.
 */
public class OtherLoginFragment extends LoginPageView implements BackPressListener {
    private static final long POLL_MS = 2000;

    /**
     * The handler is bound to the main looper, so the delayed scan check starts on the UI thread
     * where wechatLayout lives. onDestroyView clears everything it holds.
     */
    private final Handler poll = new Handler(Looper.getMainLooper());
    private MuMuWechatLoginLayout wechatLayout;
    private CheckBox protocolBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_other_login"), container, false);
        setUpTitleBar(root, "mumu_sdk_share_login_other_tip", -1, true);
        wechatLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_wechat_login_layout"));
        protocolBox = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_check_box"));
        ViewUtil.setOnClick(root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_other_login_account")),
                new ViewUtil.ViewClickCallback() {
                    @Override
                    public void onClick() {
                        Bundle args = new Bundle();
                        // The account page gets the same login type this page was opened with,
                        // under KEY_LOGIN_TYPE.
                        args.putInt(KEY_LOGIN_TYPE, getLoginType());
                        AccountLoginFragment page = new AccountLoginFragment();
                        page.setArguments(args);
                        activity.showFragment(page);
                        trackClick("账号密码登录");
                    }
                });
        ViewUtil.setOnClick(root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_other_login_share")),
                new ViewUtil.ViewClickCallback() {
                    @Override
                    public void onClick() {
                        activity.showFragment(new ShareLoginFragment());
                    }
                });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The saved tick is restored before the listener is attached, so restoring it neither logs
        // a click nor requests a code.
        protocolBox.setChecked(getHistoryProvider().isProtocolChecked());
        // Every change of the box is saved, but only ticking it requests a code. Unticking does
        // nothing further here.
        protocolBox.setOnCheckedChangeListener((box, checked) -> {
            getHistoryProvider().setProtocolChecked(checked);
            if (checked) {
                trackClick("勾选隐私协议");
                requestQrcode();
            }
        });
        // This runs after the box is restored, so a requestQrcode call from here on sees the saved
        // agreement state.
        wechatLayout.startLogin(this, false, getLoginType());
        loadInitialData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a scan check still waiting, so no login request is sent after the view and its
        // layout are gone.
        poll.removeCallbacksAndMessages(null);
        wechatLayout.stopWaiting();
    }

    /** The code logs the player in, so there is none until the agreement is ticked. */
    @Override
    public void requestQrcode() {
        // This returns silently while the box is unticked; the box's listener calls this again
        // once it is ticked.
        if (!protocolBox.isChecked()) {
            return;
        }
        // Both outcomes go to showQrcode: a success passes the code with no message, and an error
        // passes no code with the server's message.
        MumuApi.getInstance().fetchLoginQrcode(new HttpCallback<QrcodeResponse>(activity) {
            @Override
            public void onSuccess(QrcodeResponse qrcode) {
                wechatLayout.showQrcode(qrcode, null);
            }

            @Override
            public void onError(int code, String msg) {
                wechatLayout.showQrcode(null, msg);
            }
        });
    }

    /** The code is on screen: the server is asked after a while whether it was scanned. */
    @Override
    public void notifyWechatTicket(final String ticket, boolean needBindMobile) {
        // Each call schedules one check 2000 ms later; nothing in this method repeats it. The
        // needBindMobile argument is not used here.
        poll.postDelayed(new Runnable() {
            @Override
            public void run() {
                MumuApi.getInstance().loginWithWechat(ticket, new HttpCallback<LoginResponse>(activity) {
                    @Override
                    boolean accepts(int code) {
                        return code == BaseResponse.CODE_OK || code == BaseResponse.CODE_PENDING
                                || code == BaseResponse.CODE_BIND_MOBILE;
                    }

                    @Override
                    public void onSuccess(LoginResponse result) {
                        wechatLayout.onLoginResult(result, result.code, result.msg, false);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        wechatLayout.onLoginResult(null, code, msg, false);
                    }
                });
            }
        }, POLL_MS);
    }

    @Override
    public void onLoginSuccess(boolean autoLogin) {
        // Login finishes with true whatever autoLogin says.
        finishLogin(true);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled once goBack has run.
        activity.goBack();
        return true;
    }

    @Override
    public int getPageType() {
        return 3;
    }
}
