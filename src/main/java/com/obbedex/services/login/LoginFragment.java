/*
 * Builds a login screen with two input modes, SMS code and password, switched by a radio group,
 * plus links that open the WeChat, sign-up, forgot-password and share-login fragments on the host
 * activity. onCreateView inflates and wires the layout only once and caches it in rootView; later
 * calls detach and return the same view. Switching modes goes through onSubtitleChanged, which
 * swaps the account text between preferMobile and preferId so each mode keeps what was typed in
 * it. Tapping login checks the inputs and the protocol box, starts the loading button, and runs
 * WechatAuthHelper.authorize before the password or SMS login request; every failure path ends in
 * showErrorAndResetButton. A successful password login becomes a stored UserSession through
 * buildLoginSession.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.AccountUtils;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.ConfigManager;
import com.obbedex.services.external.hex.EventBus;
import com.obbedex.services.external.hex.EventSubscribe;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.BackPressListener;
import com.obbedex.services.external.hex.HeartBeatScheduler;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.LoginEnvelope;
import com.obbedex.services.external.hex.LoginPageView;
import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.LoginUtils;
import com.obbedex.services.external.hex.MatrixSessionManager;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.SetPasswordWithSmsFragment;
import com.obbedex.services.external.hex.ShareLoginFragment;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.TextStyleUtils;
import com.obbedex.services.external.hex.TokenInvalidEvent;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.external.hex.ViewUtil;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ProtocolCheckBoxView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;
import com.obbedex.services.view.webview.WebViewHelper;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements BackPressListener {

    /**
     * Read from the "extra_shared_page_account" argument, which defaults to empty; when non-empty
     * it replaces preferId and forces password mode on first layout, overriding both the arguments
     * and the saved session.
     */
    private String sharedPageAccount;

    /**
     * Read from "default_account" (default true); the saved session is used to prefill the account
     * only when this is true and no preferred mobile or id was passed in.
     */
    private boolean useDefaultAccount = true; //显示之前登录账号
    private RadioButton phoneRadio, passwordRadio;
    private TextView wechatTab;//按钮
    protected View rootView;
    private MuMuEditTextLayout accountLayout, captchaLayout;
    private EditText accountInput, passwordInput;
    private View divider;
    private MuMuCaptchaButton captchaButton;

    private ProtocolCheckBoxView protocolCheckBox;
    /**
     * Read from the "from" argument (default 0); the value 2 makes back press and the share-login
     * link call goBack instead of cancelling or opening the share page.
     */
    private int fromType;

    private TextView signUpOption, forgotPasswordLink, shareLoginLink;
    private MuMuLoadingButton loginButton;

    /**
     * Each of these two holds the account text last shown in one mode: showPasswordMode saves the
     * field into preferMobile and showSmsMode saves it into preferId before switching, so
     * switching back restores it.
     */
    private String preferMobile;
    private String preferId;
    /**
     * One-shot flags: the first switch into a mode with nothing remembered falls back to the
     * fragment arguments, then the flag turns false and later empty switches just clear the field.
     */
    private boolean mobileInitialized = true;
    private boolean idInitialized = true;

    /**
     * Reset on every onCreateView, including reuse of the cached view, and returned by
     * getCreateTime in each ViewUtil.setOnClick callback.
     */
    private long createTime;

    public LoginFragment() {
    }

    /**
     * Copies tokens, ids and account flags from the login result into a new UserSession marked as
     * logged in, then stores it through ConfigManager (saveSession, then persistSession), saves
     * the matrix token under gameUid and logs the uid into the analytics SDK. Static so both the
     * password flow's processResult and its onSuccess can call it; both pass "" as the mobile, so
     * a session built here holds no phone number.
     */
    public static UserSession buildLoginSession(Activity activity, String mobile, LoginEnvelope loginResult) {
        //保存session
        UserSession session = new UserSession();
        session.setGameToken(loginResult.gameToken);
        session.setGameUid(loginResult.gameUid);
        session.setToken(loginResult.userToken);
        session.setPlatformToken(loginResult.platformToken);
        session.setUsername(loginResult.nickName);
        session.setUid(loginResult.uid);
        session.setMobile(mobile);
        session.setRegister(loginResult.register);
        session.setBindMobile(loginResult.bindMobile);
        session.setSetPsw(loginResult.setPsw);
        session.setBindWechat(loginResult.isBindWechat);
        session.setPriorLogin(true);
        session.setLogin(true);
        // Always true here; onCreateView reads this flag from the current session to prefill the
        // uid and open password mode on the next visit.
        session.setLastSignInWithPassword(true);
        session.matrixToken = loginResult.matrixToken;

        ConfigManager.getInstance().saveSession(session);
        ConfigManager.getInstance().persistSession(session);

        MatrixSessionManager.getInstance().saveMatrixSession(activity, loginResult.gameUid, loginResult.matrixToken);

        UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(loginResult.uid));

        return session;
    }

    /**
     * Shows a toast only for an account that the result marks as newly registered and without a
     * password; a null result is ignored. runOnUiThread lets callers on any thread use it, such as
     * SmsLoginListener.processResult.
     */
    void showBindPasswordTips(LoginResult loginResult) {
        if (loginResult != null && loginResult.register && !loginResult.setPsw) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_login_bind_withhold_psw_tips"));
                }
            });
        }
    }

    private void openH5Page(String url) {
        MumuLogger.logDebug(url);
        H5LaunchActivity.launch(getActivity(), url);
    }

    /**
     * Common failure path for both login flows and their authorize callbacks; stopping the spinner
     * started before the request makes the button usable again.
     */
    void showErrorAndResetButton(String msg) {
        ToastUtil.show(msg);
        loginButton.stopLoading();
    }

    /**
     * Called by the radio group with the newly checked id. Every radio other than the chosen one
     * is styled as deselected, then the chosen mode is shown and styled, and a "LoginPageView"
     * analytics event is sent with page_type 1 for SMS or 2 for password. The code field's right
     * padding is widened in SMS mode to clear the captcha button and narrowed to the 50dp
     * dimension in password mode; an id matching neither radio leaves it as it was.
     */
    private void onSubtitleChanged(int viewId) {
        if (viewId != phoneRadio.getId()) {
            TextStyleUtils.deselect(phoneRadio);
        }
        if (viewId != passwordRadio.getId()) {
            TextStyleUtils.deselect(passwordRadio);
        }

        int oldPadding = passwordInput.getPaddingRight();
        int newPadding = oldPadding;
        try {
            if (viewId == phoneRadio.getId()) {
                newPadding = (int) getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
                showSmsMode();
                TextStyleUtils.select(phoneRadio);
                JSONObject properties = new JSONObject();
                properties.put("page_type", 1);
                UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", properties);
            } else if (viewId == passwordRadio.getId()) {
                newPadding = (int) getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_dp_50"));
                showPasswordMode();
                TextStyleUtils.select(passwordRadio);
                JSONObject properties = new JSONObject();
                properties.put("page_type", 2);
                UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", properties);
            }
        } catch (JSONException e) {
            MumuLogger.logException(e);
        }
        // Only the right padding changes; the other three sides are read back so they are kept.
        if (newPadding != passwordInput.getPaddingRight()) {
            passwordInput.setPadding(passwordInput.getPaddingLeft(), passwordInput.getPaddingTop(), newPadding, passwordInput.getPaddingBottom());
        }
    }

    /**
     * 检查用户协议是否已勾选
     * @return true 表示已勾选，false 表示未勾选
     */
    private boolean isProtocolChecked() {
        // Without the protocol view the agreement counts as unchecked, which blocks every flow
        // that checks it.
        if (protocolCheckBox != null) {
            return protocolCheckBox.isProtocolChecked();
        }
        return false;
    }

    /**
     * Opens the reset screen in "forget" mode with identify_type 0, theme 2 and the set-password
     * title, added under the tag "SetPasswordWithSmsCodeFragment".
     */
    private void openSetPasswordWithSmsFragment() {

        Bundle bundle = new Bundle();
        bundle.putBoolean("forget", true);
        bundle.putInt("identify_type", 0);
        bundle.putInt("theme", 2);
        bundle.putInt("title", ResourceHelper.getResId("string", "mumu_sdk_user_center_set_pw_title"));

        SetPasswordWithSmsFragment fragment = new SetPasswordWithSmsFragment();
        fragment.setArguments(bundle);
        activity.showFragment(fragment, true ,"SetPasswordWithSmsCodeFragment");
    }

    private void updateLoginButtonState() {
        // Enabled only when both fields hold text; re-run by each field's text watcher and at the
        // end of every onCreateView, so a reused view starts in the right state.
        loginButton.setEnabled((!TextUtils.isEmpty(accountInput.getText())) && (!TextUtils.isEmpty(passwordInput.getText())));
    }

    private void openShareLoginPage() {

        Bundle bundle = new Bundle();
        // Tells the share-login page it was opened from here (from value 1).
        bundle.putInt(LoginPageView.KEY_FROM, 1);
        ShareLoginFragment fragment = new ShareLoginFragment();
        fragment.setArguments(bundle);
        activity.showFragment(fragment, true ,"ShareLoginFragment");
    }

    /**
     * Tracks the click first, so the event is sent even when the protocol check then stops the
     * flow.
     */
    private void onWechatLoginClick() {
        EventTracker.trackEvent("login_wechat_click");
        
        // 检查用户协议是否已勾选
        if (!isProtocolChecked()) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_toast")));
            return;
        }
        
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        WechatLoginFragment fragment = new WechatLoginFragment();
        fragment.setArguments(bundle);

        // Clears the password or code field before leaving for the WeChat page.
        passwordInput.setText("");

        activity.showFragment(fragment, true ,"WechatQrcodeFragment");
    }

    /**
     * Validates in order: account, password, then protocol box, each failure showing its own toast
     * and returning before the button starts loading. The authorize step runs next and only its
     * success sends loginWithPassword; if the fragment has lost its activity by then, the flow
     * stops there.
     */
    private void doPasswordLogin() {
        final String account = accountInput.getText().toString();
        final String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_account_null")));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null")));
            return;
        }
        
        // 检查用户协议是否已勾选
        if (!isProtocolChecked()) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_toast")));
            return;
        }

        loginButton.startLoading();
        // Reports the attempt with only the password length, not its text.
        HeartBeatScheduler.trackLogin("密码登录", password.length());
        WechatAuthHelper.authorize(getActivity(), new WechatAuthHelper.WechatAuthCallback() {
            @Override
            public void onSuccess(String uniqueId) {
                if (getActivity() == null) {
                    return;
                }
                MumuApi.getInstance().loginWithPassword(account, password, new HttpCallback<LoginResult>(getActivity()) {
                    @Override
                    public String processResult(LoginResult loginResult) {
                        // Builds the ticket URL from the result before deciding on the session.
                        String url = MumuApi.getInstance().getTicketUrl(loginResult.getUrl(), loginResult.ticket);
                        // For a non-cancelable result that already carries a user token, the
                        // session is stored before the web URL is returned; onSuccess builds and
                        // stores it again.
                        if (!loginResult.cancelable && !TextUtils.isEmpty(loginResult.userToken)) {
                            buildLoginSession(LoginFragment.this.getActivity(), "", loginResult);
                        }
                        // The cancelable flag is passed through to the web URL builder.
                        return WebViewHelper.buildWebUrl(LoginFragment.this.getActivity(), url, loginResult.cancelable);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        showErrorAndResetButton(msg);
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccountUtils.saveAccount(loginResult);
                        // The session built here is converted with code 101 and handed to the
                        // activity as the login result.
                        UserSession session = buildLoginSession(LoginFragment.this.getActivity(), "", loginResult);
                        EventTracker.trackAccountEvent(loginResult.gameUid, "login_success_pwd");
                        LoginFragment.this.activity.notifyLogin(session.convert(101));
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                showErrorAndResetButton(errorMessage);
            }
        });
    }

    /**
     * Saves the current text as preferMobile, then fills the account field from preferId; failing
     * that, on the first fallback only, from the "prefer_id" argument (for example 12345 becomes
     * "12345", 0 gives an empty field); otherwise it is cleared. Then the hints switch, the
     * password is cleared, the second row becomes a password field, the captcha button is hidden,
     * and the divider and forgot-password link are shown.
     */
    private void showPasswordMode() {
        //记下手机号切换
        Editable accountEditable = accountInput.getText();
        if (accountEditable != null) {
            preferMobile = accountEditable.toString();
        }
        if (!TextUtils.isEmpty(preferId)) {
            accountInput.setText(preferId);
        } else if (idInitialized) {
            idInitialized = false;
            Bundle args = getArguments();
            if (args != null) {
                // getInt returns 0 for a missing key, so 0 is treated as no id.
                int uid = args.getInt("prefer_id");
                if (uid != 0) {
                    accountInput.setText(uid + "");
                } else {
                    accountInput.setText("");
                }
            } else {
                accountInput.setText("");
            }
        } else {
            accountInput.setText("");
        }
        accountInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_input_mobile_or_id"));
        passwordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_password_hint"));
        passwordInput.setText("");
        accountLayout.setPhoneInputModeUnlimited();
        captchaLayout.setPasswordInputMode();
        captchaButton.setVisibility(View.GONE);

        divider.setVisibility(View.VISIBLE);
        forgotPasswordLink.setVisibility(View.VISIBLE);
    }

    /**
     * Same validation order as the password flow but checks the SMS code; after authorize, both
     * outcomes are handled by SmsLoginCallback, which holds this fragment and the typed account
     * and code.
     */
    private void doSmsLogin() {

        final String account = accountInput.getText().toString();
        final String captcha = passwordInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_account_null")));
            return;
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_captcha_null")));
            return;
        }
        
        // 检查用户协议是否已勾选
        if (!isProtocolChecked()) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_toast")));
            return;
        }

        loginButton.startLoading();
        WechatAuthHelper.authorize(getActivity(), new SmsLoginCallback(this, account, captcha));
    }

    /**
     * Mirror of showPasswordMode: switches the account row to phone input first, saves the current
     * text as preferId, then restores preferMobile or, on the first fallback only, the
     * "prefer_mobile" argument; otherwise the field is cleared. The code field is cleared, the SMS
     * input mode is set, and the divider and forgot-password link are hidden.
     */
    private void showSmsMode() {
        accountLayout.setPhoneInputMode();
        Editable editable = accountInput.getText();
        if (editable != null) {
            preferId = editable.toString();
        }
        if (!TextUtils.isEmpty(preferMobile)) {
            accountInput.setText(preferMobile);
        } else if (mobileInitialized) {
            mobileInitialized = false;
            Bundle args = getArguments();
            if (args != null) {
                // This local variable shadows the field, so the argument value fills only the text
                // box and preferMobile keeps its empty value.
                String preferMobile = args.getString("prefer_mobile");
                if (!TextUtils.isEmpty(preferMobile)) {
                    accountInput.setText(preferMobile);
                } else {
                    accountInput.setText("");
                }
            } else {
                accountInput.setText("");
            }
        } else {
            accountInput.setText("");
        }
        accountInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_user_center_input_phone"));
        passwordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
        passwordInput.setText("");
        captchaLayout.setSmsInputMode();

        divider.setVisibility(View.GONE);
        forgotPasswordLink.setVisibility(View.GONE);
    }

    @Override
    public boolean onBackPressed() {
        if (fromType == 2) {
            activity.goBack();
        } else {
            activity.notifyCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Updated even when the cached view is reused, so click callbacks see the latest creation
        // time.
        createTime = SystemClock.elapsedRealtime();

        // All view lookups and listeners are set up on the first creation only; the view fields
        // stay bound to these cached views afterwards.
        if (rootView == null) {
            //第一次布局
            rootView = LayoutInflater.from(getContext()).inflate(ResourceHelper.getResId("layout", "mumu_sdk_sign_in_up"), container, false);

            TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));

            titleBarView.hideAllTitles();
            // Closing reports a cancel before finishing the activity; on tablets the close button
            // is hidden.
            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.notifyCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
                    activity.finish();
                }
            });
            
            if (LoginUtils.isTablet()) {
                titleBarView.hideCloseButton();
            }

            final RadioGroup subtitleGroup = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_group"));
            // Registered before any radio is checked, so the setChecked call near the end of setup
            // runs onSubtitleChanged and fills the fields for the initial mode.
            subtitleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    onSubtitleChanged(checkedId);
                }
            });

            phoneRadio = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_1"));
            phoneRadio.setText(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_phone"));
            passwordRadio = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_2"));
            passwordRadio.setText(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_password"));

            wechatTab = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_3"));
            wechatTab.setText(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_wechat"));
            wechatTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onWechatLoginClick();
                }
            });

            // 获取协议View
            protocolCheckBox = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_protocol_view"));

            accountLayout = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
            ViewGroup.LayoutParams params = accountLayout.getLayoutParams();
            // Each input row, each input and the login button get the same height scaled by
            // ViewUtil.scale from ITEM_HEIGHT; text sizes are set in pixels from the scaled
            // TEXT_SIZE.
            params.height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
            accountLayout.setLayoutParams(params);

            captchaLayout = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
            params = captchaLayout.getLayoutParams();
            params.height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
            captchaLayout.setLayoutParams(params);

            accountInput = accountLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));

            ViewGroup.LayoutParams accountInputParams = accountInput.getLayoutParams();
            accountInputParams.height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
            final int paddingVertical = (int) getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_item_margin_small"));

            accountInput.setLayoutParams(accountInputParams);
            accountInput.setPadding(accountInput.getPaddingLeft(), paddingVertical, accountInput.getPaddingRight(), paddingVertical);
            accountInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(getContext(), ViewUtil.TEXT_SIZE, false));
            accountInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButtonState();
                }
            });

            passwordInput = captchaLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));

            ViewGroup.LayoutParams passwordInputParams = passwordInput.getLayoutParams();
            passwordInputParams.height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
            passwordInput.setLayoutParams(passwordInputParams);
            // Starts with the captcha padding; onSubtitleChanged replaces it when the mode is
            // chosen.
            final int paddingRight = (int) getResources().getDimension(ResourceHelper.getResId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
            passwordInput.setPadding(passwordInput.getPaddingLeft(), paddingVertical, paddingRight, paddingVertical);
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(getContext(), ViewUtil.TEXT_SIZE, false));
            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButtonState();
                }
            });

            // The SMS button in the account row is hidden; only the one in the code row,
            // captchaButton, is used.
            final TextView smsButton = accountLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
            params = smsButton.getLayoutParams();
            params.width = ViewUtil.scale(getContext(), ViewUtil.BUTTON_WIDTH, false);
            smsButton.setLayoutParams(params);
            smsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(getContext(), ViewUtil.TEXT_SIZE, false));
            smsButton.setVisibility(View.GONE);

            captchaButton = captchaLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
            params = captchaButton.getLayoutParams();
            params.width = ViewUtil.scale(getContext(), ViewUtil.BUTTON_WIDTH, false);
            captchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(getContext(), ViewUtil.TEXT_SIZE, false));
            captchaButton.setLayoutParams(params);

            // The captcha button is tied to the account field and the protocol view instead of
            // reading them from this fragment.
            captchaButton.bindAccountInput(accountInput, "login");
            captchaButton.setProtocolCheckboxListener(protocolCheckBox);
            captchaButton.markFromLogin();

            signUpOption = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_option"));
            // Sign-up needs the protocol box checked; it clears the password field and opens the
            // password sign-up page.
            ViewUtil.setOnClick(signUpOption, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    // 检查用户协议是否已勾选
                    if (!isProtocolChecked()) {
                        ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_toast")));
                        return;
                    }
                    
                    passwordInput.setText("");
                    EventTracker.trackEvent("sign_quick_clicked");
                    activity.showFragment(new PasswordSignUpFragment(), true , "SignUpQuicklyFragment");
                }

                @Override
                public long getCreateTime() {
                    return createTime;
                }
            });
            // The divider and forgot-password link are shown only in password mode, by
            // showPasswordMode and showSmsMode.
            divider = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_divider_2"));
            forgotPasswordLink = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_option_2"));
            ViewUtil.setOnClick(forgotPasswordLink, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    passwordInput.setText("");
                    openSetPasswordWithSmsFragment();
                }

                @Override
                public long getCreateTime() {
                    return createTime;
                }
            });

            shareLoginLink = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_jump_to_share_login_page"));
            // Clears the password field, then with fromType 2 returns to the previous page, as
            // back press does; otherwise it opens the share-login page.
            ViewUtil.setOnClick(shareLoginLink, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    passwordInput.setText("");
                    if (fromType == 2) {
                        activity.goBack();
                    }else{
                        openShareLoginPage();
                    }
                }

                @Override
                public long getCreateTime() {
                    return createTime;
                }
            });

            View buttonLayout = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_layout"));
            buttonLayout.setPadding(0, ViewUtil.scale(getContext(), ViewUtil.BUTTON_PADDING, false),0,0);

            loginButton = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
            ViewGroup.LayoutParams loginButtonParams = loginButton.getLayoutParams();
            loginButtonParams.height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
            loginButton.setLayoutParams(loginButtonParams);
            loginButton.setText(ResourceHelper.getResId("string", "mumu_sdk_login_button"));
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focus is cleared from both fields before the request is started.
                    accountInput.clearFocus();
                    passwordInput.clearFocus();
                    // The checked radio picks the flow; if neither radio is checked, nothing runs.
                    int checkedId = subtitleGroup.getCheckedRadioButtonId();
                    if (checkedId == phoneRadio.getId()) {
                        doSmsLogin();
                    } else if (checkedId == passwordRadio.getId()) {
                        doPasswordLogin();
                    }
                }
            });
            // Picks the initial account and mode. Example: prefer_mobile empty and prefer_id 12345
            // give preferId "12345", hasPreferAccount true and password mode; a non-empty
            // prefer_mobile selects SMS mode even when an id is also passed.
            Bundle args = getArguments();
            boolean hasPreferAccount = false;
            boolean showPasswordLogin;
            if (args != null) {
                useDefaultAccount = args.getBoolean("default_account", true);
                fromType = args.getInt("from", 0);
                preferMobile = args.getString("prefer_mobile");
                
                sharedPageAccount = args.getString("extra_shared_page_account", "");
                
                // 可能是userId登录
                int uid = args.getInt("prefer_id");
                if (uid != 0) {
                    preferId = uid + "";
                }

                hasPreferAccount = !TextUtils.isEmpty(preferMobile) || uid != 0;

                // TextUtils.isEmpty treats the null returned for a missing "prefer_mobile" as
                // empty.
                showPasswordLogin = TextUtils.isEmpty(preferMobile) && !TextUtils.isEmpty(preferId);
            } else {
                // 无参数时默认密码登录
                showPasswordLogin = true;
            }

            UserSession session;
            // Only without a passed account: a session whose last sign-in used a password supplies
            // its uid and forces password mode; any other session supplies its mobile and leaves
            // the mode unchanged, so with arguments present that is SMS mode.
            if (!hasPreferAccount && useDefaultAccount) {
                // 展现上次登录的账号
                session = ConfigManager.getInstance().getCurrentSession();
                if (session != null) {
                    if (session.isLastSignInWithPassword()) {
                        preferId = session.getUid() + "";
                        showPasswordLogin = true;
                    } else {
                        preferMobile = session.getMobile();
                    }
                }
            }
            
            // 如果有分享页账号，优先显示分享页账号
            if (!TextUtils.isEmpty(sharedPageAccount)) {
                preferId = sharedPageAccount;
                showPasswordLogin = true;
            }

            // Checking the radio triggers onSubtitleChanged through the group listener, which does
            // the actual field filling.
            RadioButton radioButton = showPasswordLogin ? passwordRadio : phoneRadio;
            radioButton.setChecked(true);

            // Links tapped in the protocol text open in the in-app web page.
            protocolCheckBox.setProtocolContentClickListener(new ProtocolCheckBoxView.ContentClickListener() {
                @Override
                public void onContentClick(String url) {
                    openH5Page(url);
                }
            });

        } else {
            //之前布局过，移除复用
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // Runs on both first creation and reuse.
        updateLoginButtonState();
        // Unregistering first prevents a second registration when onCreateView runs again;
        // onDestroy removes it for good.
        EventBus.INSTANCE.unregister(this);
        EventBus.INSTANCE.register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.INSTANCE.unregister(this);
    }

    /**
     * Receives "PaTokenInvalid" events from EventBus while registered; handling is left to the
     * event, and a null event is ignored.
     */
    @EventSubscribe("PaTokenInvalid")
    public void onEvent(TokenInvalidEvent event) {
        if(event != null) {
            event.handle();
        }
    }

}
