/*
 * Collects a phone number and SMS captcha and binds the phone to an account, choosing the flow by
 * the integer bindType read from the fragment arguments. Types 1 and 4 bind with a ticket through
 * bindMobileWithTicket and pass the LoginResult to handleWechatLogin, which either starts a second
 * login or opens UserIdFragment. Other types call bindPhone, which picks the change or first-bind
 * request, refreshes the cached user info and then calls navigateAfterBind. The ticket and
 * bindType fields are set once in onCreateView and read by every later step. A skip option lets
 * types 1 and 4 log in with the ticket alone through TicketLoginCallback.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.login.UserIdFragment;
import com.obbedex.services.login.WechatAuthHelper;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class BindPhoneFragment extends BaseFragment2 implements BackPressListener {

    // 输入框布局
    EditText phoneInput;
    EditText captchaInput;
    MuMuLoadingButton submitButton;

    /**
     * Taken from the "ticket" argument; bindPhone refuses to run while it is null, and both the
     * ticket bind and the ticket login send it.
     */
    String ticket;

    // 原样透传，同时标志当前是哪一种绑定流程
    int bindType;

    /**
     * Feeds an already obtained LoginResult into a fresh WechatLoginCallback on its own thread;
     * run issues no request and only passes the given result to the callback's onResult.
     */
    private class WechatLoginThread extends Thread {
        WechatLoginThread(String phone, LoginResult loginResult) {
            this.phone = phone;
            this.loginResult = loginResult;
        }

        String phone;
        LoginResult loginResult;

        @Override
        public void run() {
            super.run();
            WechatLoginCallback callback = new WechatLoginCallback(this, activity);
            callback.onResult(loginResult);
        }

        /**
         * Keeps the login with the phone held by the owning thread. On success it records the
         * event, saves the account and performs the login; on error it records a failure event and
         * shows the server message.
         */
        class WechatLoginCallback extends HttpCallback<LoginResult> {

            private WechatLoginCallback(WechatLoginThread thread, Activity activity) {
                super(activity);
                this.thread = thread;
            }

            WechatLoginThread thread;

            /** The bind went on to the phone's own account (2001, 3001): still a login. */
            @Override
            boolean accepts(int code) {
                return code == BaseResponse.CODE_OK || code == 2001 || code == 3001;
            }

            @Override
            protected String processResult(LoginResult data) {
                return WechatAuthHelper.processLogin(BindPhoneFragment.this.getActivity(), thread.phone, data);
            }

            @Override
            public void onSuccess(LoginResult data) {
                EventTracker.trackEvent("login_wechat_success");
                AccountUtils.saveAccount(data);
                WechatAuthHelper.saveLoginResult(BindPhoneFragment.this.activity, thread.phone, data);
            }

            @Override
            public void onError(int code, String message) {
                EventTracker.trackEvent("login_wechat_fail");
                ToastUtil.show(BindPhoneFragment.this.getActivity(), message);
            }
        }
    }

    /**
     * 微信登录，需要一个单独的线程
     */
    private void startWechatLogin(final LoginResult loginResult, final String phone) {
        // Called on the UI thread by handleWechatLogin; the callback then receives the result on
        // the new thread.
        WechatLoginThread thread = new WechatLoginThread(phone, loginResult);
        thread.start();
    }

    /**
     * 微信登录的结果返回之后的操作
     */
    private void handleWechatLogin(final LoginResult loginResult, boolean registerResult, final String phone) {
        // mainUid is the user_id the caller passed in and stays 0 without arguments; loginResult
        // is read unconditionally below, so it must not be null.
        Bundle bundle = getArguments();
        int mainUid = 0;
        if (bundle != null) {
            mainUid = bundle.getInt("user_id");
        }
        int uid = loginResult.uid;
        boolean containUids = mainUid != 0 && uid != 0;
        // Only the type 4 path after a successful bind switches accounts. For example, mainUid 100
        // with uid 200 starts a login as 200, while uid 0 or uid 100 falls through to
        // UserIdFragment.
        if (bindType == 4 && registerResult && containUids && mainUid != uid) {
            EventTracker.trackEvent("login_wechat_success");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startWechatLogin(loginResult, phone);
                }
            });
        } else {
            Fragment fragment = new UserIdFragment();
            bundle = new Bundle();
            bundle.putSerializable("login_envelope", loginResult);
            // The id from the result wins; when it is 0 the caller's id is passed instead, so
            // mainUid 100 with uid 0 gives user_id 100.
            if (uid != 0) {
                bundle.putInt("user_id", uid);
            } else {
                bundle.putInt("user_id", mainUid);
            }
            bundle.putInt("bind_type", bindType);
            fragment.setArguments(bundle);
            activity.addFragment(fragment, true, "UserIdFragment");
        }
    }

    /**
     * 绑定或更换当前账号的手机号
     */
    private void bindPhone(final String phone, String captcha) {
        // Checked before startLoading, so a missing ticket leaves the button idle and sends
        // nothing.
        if (ticket == null) {
            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_upgrade_err_unknow_error"));
            return;
        }

        submitButton.startLoading();

        boolean isBindMobile;
        // Read before the request, so it tells whether this changes an existing number or binds a
        // first one; it picks both the request and the event label below.
        UserPayInfo userPayInfo = ConfigManager.getInstance().getUserPayInfo(ConfigManager.getInstance().getUserId());
        if (userPayInfo != null) {
            isBindMobile = userPayInfo.isBindMobile();
        } else {
            isBindMobile = false;
        }

        // On success the cached user info is refreshed first, and the success toast and navigation
        // follow that refresh; a failed refresh shows its message and still leaves the page. On
        // error the button stops loading and the server message is shown.
        HttpCallback<BaseResponse> httpCallback = new HttpCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                // 获取用户信息，更新本地数据
                MumuApi.getInstance().fetchUserInfo(1, new HttpCallback<UserInfoResponse>(BindPhoneFragment.this.getActivity()) {

                    @Override
                    public void onSuccess(UserInfoResponse data) {
                        // 更新本地的用户信息
                        ConfigManager.getInstance().savePayInfo(UserPayInfo.convert(data));
                        // The mobile written back is the number the user typed, while the nickname
                        // and bind flag come from the refreshed response.
                        UserInfo userInfo = ConfigManager.getInstance().getCurrentSession();
                        if (userInfo != null) {
                            userInfo.setUsername(data.getNickName());
                            userInfo.setMobile(phone);
                            userInfo.setBindMobile(data.isBindMobile());
                            ConfigManager.getInstance().saveUser(userInfo);
                        }

                        ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_login_bind_success"));
                        navigateAfterBind();
                    }

                    /** The phone is bound all the same: the page is left as after a refresh. */
                    @Override
                    public void onError(int code, String message) {
                        submitButton.stopLoading();
                        ToastUtil.show(BindPhoneFragment.this.getActivity(), message);
                        navigateAfterBind();
                    }
                });

                // Sent right after the refresh request is issued, not after it answers, with a
                // label chosen by the pre-request isBindMobile value.
                HeartBeatScheduler.trackEvent("\u624b\u673a\u53f7\u7801",
                        isBindMobile ? "\u624b\u673a\u53f7\u7801-\u66f4\u6539\u624b\u673a\u53f7\u7801-\u6210\u529f"
                        : "\u624b\u673a\u53f7\u7801-\u7ed1\u5b9a\u624b\u673a\u53f7\u7801-\u6210\u529f");
            }

            @Override
            public void onError(int code, String message) {
                submitButton.stopLoading();
                ToastUtil.show(BindPhoneFragment.this.getActivity(), message);
            }
        };
        // An account that already has a mobile goes through changeMobile, otherwise
        // bindMobile; both use the same callback.
        if (isBindMobile) {
            MumuApi.getInstance().changeMobile(phone, captcha, ticket, httpCallback);
        } else {
            MumuApi.getInstance().bindMobile(phone, captcha, ticket, httpCallback);
        }
    }

    /**
     * 根据流程和是否设置过密码，提示绑定结果
     */
    private void showBindResult(final boolean isLogin, final boolean setPsw) {
        // Posted to the UI thread so callers need not already be on it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tracing the choice: no login and no password gives the set-password tip; login
                // with a password gives the withhold tip; login without a password gives the
                // phone-and-password tip; no login with a password gives plain bind success.
                String text = !isLogin && !setPsw ? "mumu_sdk_login_bind_psw_tips_after_bind_phone" : isLogin ? setPsw ? "mumu_sdk_login_bind_withhold_tips" : "mumu_sdk_login_bind_phone_and_psw_tips" : "mumu_sdk_login_bind_success";
                // The login path uses a plain toast and the bind path a success toast.
                if (isLogin) {
                    ToastUtil.show(ResourceHelper.getResId("string", text));
                } else {
                    ToastUtil.show(ResourceHelper.getResId("string", text));
                }
            }
        });
    }

    /**
     * 注册或微信登录流程中，凭 ticket 绑定手机
     */
    private void bindWechatPhone(final String phone, String captcha) {
        // The ticket goes first, then phone and captcha; BindPhoneCallback keeps the phone for the
        // follow-up steps.
        MumuApi.getInstance().bindMobileWithTicket(ticket, phone, captcha, new BindPhoneCallback(this, getActivity(), phone));
    }


    private void handleBack() {
        // Only type 2 opened from AccountMobileFragment returns straight to it. Every other case,
        // including missing arguments, leaves through navigateAfterBind.
        if (bindType == 2) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String forwardFragment = bundle.getString(BaseFragment.KEY_SOURCE_FRAGMENT, "");
                if (forwardFragment.equals("AccountMobileFragment")) {
                    activity.popToFragment("AccountMobileFragment");
                    return;
                }
            }
        }
        navigateAfterBind();
    }

    // 提交事件
    private void onSubmit() {
        Editable editable = phoneInput.getText();

        String phone = null;
        if (editable != null) {
            phone = editable.toString();
        }
        // An empty number shows a prompt and stops; the captcha is checked only after the phone
        // passes.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_user_center_input_phone"));
            return;
        }


        String captcha = getCaptcha();
        // getCaptcha has already shown its toast, so this only stops.
        if (TextUtils.isEmpty(captcha)) return;

        // 绑定手机，注册和登录流程是不一样的。
        if (bindType == 1 || bindType == 4) {
            bindWechatPhone(phone, captcha);
        } else {
            bindPhone(phone, captcha);
        }
    }

    /**
     * Returns the captcha text, or null or empty when there is none. In that case it shows the
     * empty-captcha prompt, so the caller only has to return.
     */
    private String getCaptcha() {
        Editable editable = captchaInput.getText();
        String captcha = null;
        if (editable != null) {
            captcha = editable.toString();
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_login_error_captcha_null"));
        }
        return captcha;
    }

    /**
     * Maps each flow to its exit. Type 2 pops to AccountManageFragment; types 1 and 4 push
     * SignUpQuicklyFragment and then pop to SignInUpFragment; type 3 pushes IdentifyUserFragment;
     * any other value pushes BindPhoneFragment by name.
     */
    private void navigateAfterBind() {

        switch (bindType) {
            case 2: {
                activity.popToFragment("AccountManageFragment");
                break;
            }
            case 1: {
                activity.removeFragment("SignUpQuicklyFragment");
                activity.popToFragment("SignInUpFragment");
                break;
            }
            case 3: {
                activity.removeFragment("IdentifyUserFragment");
                break;
            }
            case 4: {
                activity.removeFragment("SignUpQuicklyFragment");
                activity.popToFragment("SignInUpFragment");
                break;
            }
            default: {
                activity.removeFragment("BindPhoneFragment");
                break;
            }
        }
    }

    // 输入情况 view 的回调
    private void updateSubmitState() {
        // Enabled only when both fields hold text. Called from both text watchers and once at the
        // end of onCreateView, so the button starts disabled when the fields are empty.
        boolean enable = !(TextUtils.isEmpty(phoneInput.getText())
                || TextUtils.isEmpty(captchaInput.getText()));
        submitButton.setEnabled(enable);
    }

    @Override
    public boolean onBackPressed() {
        handleBack();
        // Always true: the back press is consumed and routed through handleBack.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Nothing else is set up when the base class supplies no view.
        if (view == null) return null;
        bindType = 2;
        Bundle bundle = getArguments();
        if (bundle != null) {
            bindType = bundle.getInt("bind_type");
            ticket = bundle.getString("ticket");
        }
        setupView(view, -1);
        setLayoutMode(2);

        initListeners();

        // 1 TitleBar
        TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the activity reports work in progress.
                if (activity.interceptClose())
                    return;

                // Only the ticket-based flows leave a cancel message before the activity finishes.
                if (bindType == 1 || bindType == 4) {
                    activity.notifyCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
                }
                activity.finish();
            }
        });

        titleBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        // 2 title
        int title = -1;
        int hint = -1;

        // The default label is listed first but matches only values other than 2 and 3. Type 3
        // sets a title and leaves hint at -1; type 2 picks change or bind texts from the cached
        // bind state.
        switch (bindType) {
            default: {
                title = ResourceHelper.getResId("string", "mumu_sdk_user_center_input_bind_phone");
                hint = ResourceHelper.getResId("string", "mumu_sdk_user_center_input_bind_phone_hint");
                break;
            }
            case 3: {
                title = ResourceHelper.getResId("string", "mumu_sdk_user_center_bind_mobile_for_account_safety");
                break;
            }
            case 2: {
                UserPayInfo userPayInfo = ConfigManager.getInstance().getUserPayInfo(ConfigManager.getInstance().getUserId());
                if (userPayInfo != null && userPayInfo.isBindMobile()) {
                    title = ResourceHelper.getResId("string", "mumu_sdk_user_center_change_bind_phone");
                    hint = ResourceHelper.getResId("string", "mumu_sdk_user_center_after_identify_change_phone_hint");
                } else {
                    title = ResourceHelper.getResId("string", "mumu_sdk_user_center_input_bind_phone");
                    hint = ResourceHelper.getResId("string", "mumu_sdk_user_center_after_identify_bind_phone_hint");
                }
                break;
            }
        }

        // The layout's back area goes through handleBack, as do the title bar back button and the
        // system back key.
        View backLayout = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_layout_back"));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        setTitleText(title);
        initInputLayout();
        setHintText(hint);

        // 手机输入框
        MuMuEditTextLayout phoneInputLayout = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
        // Both input layouts contain a child with the same edit text id, so each is looked up
        // inside its own layout.
        phoneInput = phoneInputLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        phoneInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_user_center_input_phone"));
        phoneInputLayout.setPhoneInputMode();
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });
        // 部分机型上焦点变化时需要重新布局
        boolean relayoutOnFocus = DeviceUtil2.isKnownBuildId();
        if (relayoutOnFocus) {
            phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    phoneInput.requestLayout();
                }
            });
        }

        // 验证码
        MuMuEditTextLayout captchaInputLayout = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        captchaInput = captchaInputLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        captchaInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
        captchaInputLayout.setSmsInputMode();
        captchaInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }
        });
        if (relayoutOnFocus) {
            captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    captchaInput.requestLayout();
                }
            });
        }

        MuMuCaptchaButton muMuSmsButton = captchaInputLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        // The SMS button reads the number from phoneInput; the string is passed through as given.
        muMuSmsButton.bindAccountInput(phoneInput, "mobi_change");

        // 3 提交按钮
        submitButton = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        submitButton.setText(ResourceHelper.getResId("string", "mumu_sdk_user_center_bind"));

        // Type 2 hides the skip option; for other types the click handler acts only on 4, 1 and 3.
        boolean hideWithhold = bindType == 2;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        // withhold
        TextView optionTextView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_option"));
        optionTextView.setText(ResourceHelper.getResId("string", "mumu_sdk_login_bind_withhold"));
        if (hideWithhold) {
            optionTextView.setVisibility(View.GONE);
        } else {
            optionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 4 asks for confirmation before logging in with the ticket alone, type 1
                    // does so at once, and type 3 ends the flow.
                    if (bindType == 4) {
                        ConfirmDialogFragment.showConfirmCancel(activity, ResourceHelper.getResId("string", "mumu_sdk_wechat_skip_bind_mobile_warn"), new ConfirmDialogFragment.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                loginWithTicket();
                            }

                            @Override
                            public void onCancel() {
                                // do nothing
                            }
                        });
                    } else if (bindType == 1) {
                        loginWithTicket();
                    } else if (bindType == 3) {
                        activity.finish();
                    }
                }
            });
        }

        updateSubmitState();

        // Reported each time the view is created.
        HeartBeatScheduler.trackEvent("\u624b\u673a\u53f7\u7801", "\u624b\u673a\u53f7\u7801-\u5b8c\u6210\u8eab\u4efd\u8ba4\u8bc1");

        return view;
    }

    /**
     * Handles the ticket bind result for types 1 and 4, keeping the fragment and phone for the
     * follow-up steps.
     */
    class BindPhoneCallback extends HttpCallback<LoginResult> {

        private BindPhoneCallback(BindPhoneFragment fragment, Activity activity, String phone) {
            super(activity);
            this.fragment = fragment;
            this.phone = phone;
        }

        BindPhoneFragment fragment;
        String phone;

        @Override
        protected String processResult(LoginResult data) {
            // Unlike WechatLoginCallback, the login is kept without a phone.
            return WechatAuthHelper.processLogin(fragment.getActivity(), null, data);
        }

        /**
         * The main-thread step for the codes that handleLoginResult accepts. Unlike onSuccess, it
         * does not save the account or call processLogin before going on to handleWechatLogin with
         * registerResult true.
         */
        class BindResultRunnable implements Runnable {

            private BindResultRunnable(BindPhoneCallback callback, LoginResult loginResult) {
                this.callback = callback;
                this.loginResult = loginResult;
            }

            BindPhoneCallback callback;
            LoginResult loginResult;

            @Override
            public void run() {
                if (callback.fragment.bindType == 4) {
                    EventTracker.trackEvent("login_wechat_bind_success");
                }
                callback.fragment.handleWechatLogin(loginResult, true, callback.phone);
                callback.fragment.showBindResult(false, loginResult.setPsw);
            }
        }

        @Override
        public void onSuccess(LoginResult data) {
            if (fragment.bindType == 4) {
                EventTracker.trackEvent("login_wechat_bind_success");
            }
            // Saves the account and runs the bind login before handing over to handleWechatLogin
            // and the result toast.
            AccountUtils.saveAccount(data);
            WechatAuthHelper.processLogin(fragment.getActivity(), phone, data);
            fragment.handleWechatLogin(data, true, phone);
            fragment.showBindResult(false, data.setPsw);
        }

        @Override
        public void onError(int code, String message) {
            // Stops the button's loading state and shows the server message; type 4 also records a
            // failure event.
            fragment.submitButton.stopLoading();
            if (fragment.bindType == 4) {
                EventTracker.trackEvent("login_wechat_bind_fail");
            }
            ToastUtil.show(fragment.getActivity(), message);
        }

        @Override
        public void parseResponse(Object raw) {
            handleLoginResult((LoginResult) raw);
        }

        @Override
        public void onResult(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        public void handleLoginResult(final LoginResult loginResult) {
            int code = loginResult.getCode();
            // Codes 0, 2001 and 3001 all continue the flow on the main thread; any other code goes
            // to the base class onResult.
            if (code == BaseResponse.CODE_OK || code == 2001 || code == 3001) {
                MumuApi.postToMainThread(new BindResultRunnable(this, loginResult));
            } else {
                super.onResult(loginResult);
            }
        }
    }

    /**
     * Handles the login that uses only the ticket. It calls handleWechatLogin with registerResult
     * false, so no second login is started, and shows the login variant of the result toast.
     */
    class TicketLoginCallback extends HttpCallback<LoginResult> {

        TicketLoginCallback(Activity activity) {
            super(activity);
        }

        @Override
        protected String processResult(LoginResult result) {
            // Passes the result's nickName where the other callbacks pass a phone.
            return WechatAuthHelper.processLogin(BindPhoneFragment.this.getActivity(), result.nickName, result);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            submitButton.stopLoading();
            ToastUtil.show(BindPhoneFragment.this.getActivity(), errorMsg);
        }

        @Override
        @WorkerThread
        public void parseResponse(Object raw) {
            handleLoginResult((LoginResult) raw);
        }

        @Override
        @WorkerThread
        public void onResult(LoginResult loginResult) {
            handleLoginResult(loginResult);
        }

        @WorkerThread
        public void handleLoginResult(final LoginResult loginResult) {
            int code = loginResult.getCode();
            // Accepts the same codes as BindPhoneCallback. The follow-up is posted to the main
            // thread because this method is marked to run on a worker thread.
            if (code == BaseResponse.CODE_OK || code == 2001 || code == 3001) {
                MumuApi.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        handleWechatLogin(loginResult, false, null);
                        showBindResult(true, loginResult.setPsw);
                    }
                });
            } else {
                super.onResult(loginResult);
            }
        }

        @Override
        public void onSuccess(LoginResult data) {
            // Runs the bind login with an empty phone and then saves the account, the reverse
            // order from BindPhoneCallback.onSuccess.
            WechatAuthHelper.processLogin(activity, "", data);
            AccountUtils.saveAccount(data);
            handleWechatLogin(data, false, null);
            showBindResult(true, data.setPsw);
        }
    }

    private void loginWithTicket() {
        // Sends only the ticket; reached from the skip option for types 1 and 4.
        MumuApi.getInstance().loginWithTicket(ticket, new TicketLoginCallback(getActivity()));
    }
}
