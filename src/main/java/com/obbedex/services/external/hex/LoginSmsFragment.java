/*
 * SMS login page. It builds the title bar and input layout once and wires the close, register and
 * other-login options. It hands the login to a token request whose callback chain reports back
 * through onLoginError, showRegisterTips and the inherited finish logic. The history provider
 * decides navigation: with saved accounts, back goes to account login, and without them it
 * dismisses. Force-login mode hides the close button and makes back do nothing. The register
 * option disappears when registration is disabled.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.login.WechatAuthHelper;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtil;

public class LoginSmsFragment extends LoginPageView implements BackPressListener {

    /**
     * Kept across view recreation. titleBar and inputLayout point into it and stay null if
     * inflation failed.
     */
    private View rootView = null;
    private TitleBarView2 titleBar = null;
    private MuMuLoginInputLayout inputLayout = null;

    private View createView(LayoutInflater inflater, ViewGroup container) {
        // A null inflater or container gives a null view instead of throwing, and onCreateView
        // then returns null.
        if(inflater == null || container == null) {
            return null;
        }
        final View root = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_sms_login"), container, false);
        if(root == null) {
            return null;
        }
        titleBar = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        inputLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_input_layout"));
        ViewUtil.setOnClick(root, new ViewUtil.ViewClickCallback() {
            @Override
            public void onClick() {
                // A tap on the root hides the keyboard for whichever TextView currently holds
                // focus.
                View focus = root.findFocus();
                if (focus instanceof TextView) {
                    ViewUtil.hideKeyboard((TextView) focus);
                }
            }
        });

        if (titleBar != null) {
            titleBar.setTitles(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_phone"),
                    ResourceHelper.getResId("drawable", "mumu_sdk_logo2"), -1, -1);
            titleBar.setCloseClickListener(new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    HistoryProvider provider = getHistoryProvider();
                    if (provider != null) {
                        provider.onDismiss();
                    }
                    trackClick("关闭按钮");
                }
            });
            // Force login hides the close button here, and again in onViewCreated when history
            // exists.
            if (LoginUtils.isForceLogin()) {
                titleBar.hideCloseButton();
            }
        }

        if (inputLayout != null) {
            inputLayout.setLoginPageView(this);

            inputLayout.setSmsCodeType(null);

            int buttonStringId = ResourceHelper.getResId("string", "mumu_sdk_psw_register");
            MuMuSdkLoginOptionTv.OptionClickListener register = new MuMuSdkLoginOptionTv.OptionClickListener() {
                @Override
                public void onOptionClick() {
                    openIdRegister();
                    trackClick("ID注册");
                }
            };

            // When registration is disabled, -1 is passed as the label and null as the listener in
            // place of the register option.
            if (LoginUtils.isRegisterDisabled()) {
                buttonStringId = -1;
                register = null;
            }

            inputLayout.setLoginOptions(ResourceHelper.getResId("string", "mumu_sdk_share_login_other_tip"),
                    buttonStringId,
                    new MuMuSdkLoginOptionTv.OptionClickListener() {
                        @Override
                        public void onOptionClick() {
                            openOtherLoginMethods();
                            trackClick("其他登录方式");
                        }
                    },
                    register);
        }

        return root;
    }

    /**
     * Shows the toast only for a newly registered account with no password set. It posts through
     * runOnUiThread, so callers on any thread can use it; LoginResultTask calls it from onSuccess.
     */
    void showRegisterTips(LoginResult result) {
        if (result != null && result.register && !result.setPsw) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_login_bind_withhold_psw_tips"));
                    }
                });
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On recreation the kept view is detached from its previous parent so it can be returned
        // again. An inflation error is logged and leaves rootView null, so the next call tries
        // again.
        if (rootView != null) {
            ViewParent viewParent = rootView.getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) viewParent;
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        } else {
            try {
                rootView = createView(inflater, container);
            } catch (Exception e) {
                MumuLogger.logException(e);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with attachLoginPage in onViewCreated.
        if (inputLayout != null) {
            inputLayout.detachLoginPage();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (titleBar != null) {
            HistoryProvider provider = getHistoryProvider();
            // The history count decides the back arrow. A positive count sends back to account
            // login; zero clears the action with a null listener.
            int historyCount = provider != null ? provider.getCount() : 0;
            if (historyCount > 0) {
                if (LoginUtils.isForceLogin()) {
                    titleBar.hideCloseButton();
                }
                titleBar.setBackClickListener(new ViewUtil.ViewClickCallback() {
                    @Override
                    public void onClick() {
                        openAccountLogin();
                    }
                });
            } else {
                titleBar.setBackClickListener(null);
            }
        }
        if (inputLayout != null) {
            Bundle args = getArguments();
            if (args != null) {
                // A preset account is applied once and then removed from the arguments, so a later
                // view recreation does not apply it again.
                String presetAccount = args.getString(BaseFragment.KEY_ACCOUNT);
                if (presetAccount != null && !presetAccount.isEmpty()) {
                    inputLayout.setAccount(presetAccount);
                    args.remove(BaseFragment.KEY_ACCOUNT);
                }
            }
            inputLayout.attachLoginPage(this);
        }
        loadInitialData();
    }

    /**
     * Account login replaces this page, whereas the other-login and register pages are added. All
     * three receive this page's login type, 1.
     */
    private void openAccountLogin() {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginPageView.KEY_LOGIN_TYPE, getLoginType());
        Fragment loginFragment = new AccountLoginFragment();
        loginFragment.setArguments(bundle);
        if (activity != null) {
            activity.replaceFragment(loginFragment);
        }
    }

    private void openOtherLoginMethods() {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginPageView.KEY_LOGIN_TYPE, getLoginType());
        Fragment otherLoginFragment = new OtherLoginFragment();
        otherLoginFragment.setArguments(bundle);
        if (activity != null) {
            activity.addFragment(otherLoginFragment);
        }
    }

    private void openIdRegister() {
        Bundle bundle = new Bundle();
        bundle.putInt(LoginPageView.KEY_LOGIN_TYPE, getLoginType());
        Fragment loginFragment = new PasswordRegisterFragment();
        loginFragment.setArguments(bundle);
        if (activity != null) {
            activity.addFragment(loginFragment);
        }
    }

    @Override
    public void onLoginError(int loadingType, String msg, boolean isPSwLogin) {
        super.onLoginError(loadingType, msg, isPSwLogin);
        if (inputLayout != null) {
            inputLayout.showError(msg);
        }
    }

    @Override
    public void startLogin(final String account, final String password, final boolean closeAfter) {
        // Falls back to getActivity when the field is unset, and returns without doing anything if
        // neither is available.
        FragmentActivity act = this.activity;
        if (act == null) {
            act = getActivity();
        }
        if (act == null) {
            return;
        }
        // Login runs in two steps: a token request, then a LoginCallback that submits the account
        // and password through a LoginResultTask.
        WechatAuthHelper.authorize(act, new LoginCallback(this, account, password, act, closeAfter));

    }

    @Override
    public void onSmsCodeSent(final boolean sendSuccess, final String message) {
        if (inputLayout != null) {
            inputLayout.updateErrorTip(sendSuccess, message);
        }
        if (sendSuccess) {
            // Only a successful send shows the toast, posted on the main handler; a null handler
            // skips it. The error tip is updated either way.
            Handler handler = getMainHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("验证码已发送");
                    }
                });
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // In force-login mode back does nothing. Otherwise saved history opens account login, and
        // no history dismisses the flow. True is returned in every case.
        if (!LoginUtils.isForceLogin()) {
            HistoryProvider history = getHistoryProvider();
            if (history != null) {
                int count = history.getCount();
                if (count > 0) {
                    openAccountLogin();
                } else {
                    history.onDismiss();
                }
            }
        }
        return true;
    }

    @Override
    public int getLoginType() {
        // Every page opened from here receives this value under KEY_LOGIN_TYPE.
        return 1;
    }
}
