/*
 * Password step of registration: the user enters a password of 6 to 32 characters, accepts the
 * privacy protocol, and the password is sent to MumuApi.registerWithPassword. The view is built
 * once in createView and kept in rootView, and onCreateView reuses it. Each time the view is
 * shown, onViewCreated resets the input, focus, loading state and checkbox. Typing clears any
 * error and recomputes whether the submit button is enabled. Submitting runs onRegisterClick, then
 * register, then handleRegisterResult, which either saves the account and moves to
 * BindMobileFragment or shows the error. Both back paths push LoginSmsFragment instead of popping
 * this page.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.login.optimize.view.MuMuLoadingButtonLayout2;
import com.obbedex.services.login.optimize.view.ProtocolCheckBoxView2;
import com.obbedex.services.view.MuMuEditTextLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.PrivacyConfirmDialog;
import com.obbedex.services.view.TitleBarView2;
import com.obbedex.services.view.ToastUtil;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

public class PasswordRegisterFragment extends LoginPageView implements BackPressListener {

    /**
     * Cached across onCreateView calls, so the same view tree and the child fields below stay in
     * use when the fragment's view is recreated.
     */
    private View rootView = null;
    private TextView tipText = null;
    private MuMuEditTextLayout2 inputLayout = null;
    private TextView errorText = null;
    private ProtocolCheckBoxView2 protocolView = null;
    private MuMuLoadingButtonLayout2 buttonLayout = null;

    /**
     * Looked up inside the layouts above. Each stays null if its parent or id is missing, so most
     * uses check for null first.
     */
    private EditText passwordInput = null;
    private MuMuLoadingButton submitButton = null;
    private CheckBox protocolCheckBox = null;

    /**
     * 创建页面逻辑视图
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {
        // Returning null here leaves rootView null, so the next onCreateView call tries to build
        // the view again.
        if (inflater == null || container == null) {
            return null;
        }

        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_psw_register"),
                container, false);
        if (view == null) {
            return null;
        }

        TitleBarView2 titleBarView = view.findViewById(ResourceHelper.getResId("id",
                "mumu_sdk_title_bar_view"));

        tipText = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_register_tip"));
        inputLayout = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        errorText = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_error_tip"));
        protocolView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_protocol_view"));
        buttonLayout = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_layout"));

        if (inputLayout != null) {
            // 输入框
            passwordInput = inputLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        }

        if (buttonLayout != null) {
            // 注册按钮
            submitButton = buttonLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        }

        if (protocolView != null) {
            // 协议
            protocolCheckBox = protocolView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_check_box"));
        }

        // Sizes and margins are applied before any listeners are wired. layoutViews reads the
        // fields that were just assigned.
        layoutViews();

        ViewUtil.setOnClick(view, new ViewUtil.ViewClickCallback() {
            @Override
            public void onClick() {
                //点击空白处隐藏键盘
                View focus = view.findFocus();
                // EditText extends TextView, so a focused password field has its keyboard hidden
                // here.
                if (focus instanceof TextView) {
                    ViewUtil.hideKeyboard((TextView) focus);
                }
            }
        });

        if (titleBarView != null) {
            // 标题
            titleBarView.setTitles(ResourceHelper.getResId("string", "mumu_sdk_psw_register"),
                    ResourceHelper.getResId("drawable", "mumu_sdk_icon_psw_register"), -1, -1);

            // 关闭面板
            titleBarView.setCloseClickListener(new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    // Both dismissal and click tracking need the callback, so with no callback the
                    // close tap does nothing.
                    HistoryProvider callback = getHistoryProvider();
                    if (callback != null) {
                        callback.onDismiss();
                        trackClick("关闭按钮");
                    }
                }
            });

            if (LoginUtils.isCloseButtonHidden()) {
                titleBarView.hideCloseButton();
            }

            // 返回按钮
            titleBarView.setBackClickListener(new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    // The title bar back button takes the same path as the hardware back key and
                    // pushes a new LoginSmsFragment.
                    openNextPage();
                }
            });
        }

        if (passwordInput != null) {
            // The no-extract flag avoids a full-screen editor in landscape. The Done action is
            // delivered to onEditorKey through the listener set in onViewCreated.
            passwordInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_psw_register_input_hint"));
            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (inputLayout != null) {
                        inputLayout.updateClearVisibility();
                    }
                    // Every keystroke drops any shown error and re-checks the 6 to 32 length rule.
                    showError(null);
                    updateSubmitState();
                }
            });
        }

        if (submitButton != null) {
            // 注册并生成ID
            submitButton.setText(ResourceHelper.getResId("string", "mumu_sdk_sign_up_to_generate_id"));
            // The register flow runs first and the click is tracked afterwards, even when
            // onRegisterClick returns early.
            ViewUtil.setOnClick(submitButton, new ViewUtil.ViewClickCallback() {
                @Override
                public void onClick() {
                    onRegisterClick();
                    trackClick("注册并生成ID");
                }
            });
        }

        // Sets the initial enabled state. With empty input the button starts disabled.
        updateSubmitState();

        return view;
    }

    /**
     * 处理注册结果
     */
    private void handleRegisterResult(LoginResult loginResult, int error, String errorMsg, boolean viaDialog) {
        // Loading is switched off first on both outcomes, so the button can be used again after an
        // error.
        setLoading(false);

        // 注册界面
        int pageType = getPageType();

        // A non-null result is the success path. The error code and message only matter when the
        // result is null.
        if (loginResult != null) {
            AccountUtils.saveAccount(loginResult);

            Bundle bundle = new Bundle();
            // The page type fills both the page-type and login-type keys, and the ticket and uid
            // from the result are passed along.
            bundle.putInt(KEY_PAGE_TYPE, pageType);
            bundle.putInt(KEY_LOGIN_TYPE, pageType);
            bundle.putString("ticket", loginResult.ticket);
            bundle.putInt("user_id", loginResult.uid);
            Fragment fragment = new BindMobileFragment();
            fragment.setArguments(bundle);
            activity.showFragment(fragment);

            // 埋点
            UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(loginResult.uid));
        } else {
            // 显示错误
            showError(errorMsg);
            // The error message, and the protocol flag chosen in onRegisterClick, are both handed
            // to the inherited onRegisterError.
            onRegisterError(pageType, error, errorMsg, viaDialog);
        }
    }

    /**
     * 处理键盘事件
     */
    private boolean onEditorKey(int actionId, KeyEvent event) {
        // Needs a submit button. Otherwise it returns false and leaves the action to the editor's
        // default handling. The soft keyboard's Done comes without a key event.
        if (submitButton == null) {
            return false;
        }

        try {
            int key = event == null ? KeyEvent.KEYCODE_UNKNOWN : event.getKeyCode();
            // The Done action, Enter or numpad Enter submits, but only while no request is
            // loading, which blocks a second submission.
            if ((actionId == EditorInfo.IME_ACTION_DONE || key == KeyEvent.KEYCODE_ENTER || key == KeyEvent.KEYCODE_NUMPAD_ENTER) && !submitButton.isLoading()) {
                // 触发注册按钮
                submitButton.performClick();
                return true;
            }
        } catch (Exception e) {
            MumuLogger.logException(e);
        }

        return false;
    }

    /**
     * 处理注册
     */
    private void register(String password, boolean viaDialog) {
        // Prefers the activity field and falls back to the fragment's host. With neither, nothing
        // is sent and loading is never shown.
        FragmentActivity activity = this.activity != null ? this.activity : getActivity();
        if (activity == null) {
            return;
        }

        // Loading starts before the request, and handleRegisterResult ends it in both callbacks.
        setLoading(true);
        MumuApi.getInstance().registerWithPassword(password, new HttpCallback<LoginResult>(activity) {
            @Override
            public void onError(int errorCode, String errorMsg) {
                handleRegisterResult(null, errorCode, errorMsg, viaDialog);
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Success passes -1 and null as the error code and message, since neither applies.
                handleRegisterResult(loginResult, -1, null, viaDialog);
            }
        });
    }

    /**
     * Exceptions from showLoading or hideLoading are logged, not rethrown.
     */
    private void setLoading(boolean loading) {
        if (submitButton == null) {
            return;
        }

        try {
            if (loading) {
                submitButton.startLoading();
            } else {
                submitButton.stopLoading();
            }
        } catch (Exception e) {
            MumuLogger.logException(e);
        }
    }

    /**
     * The view only changes when the shown state flips. An empty message while no error is shown,
     * or a new message while one is already shown, returns without touching anything. For example,
     * showing "A" and then "B" keeps "A", and a later null clears it.
     */
    private void showError(String errMsg) {
        if (errorText == null || passwordInput == null) {
            return;
        }

        CharSequence errText = errorText.getText();
        boolean hasErr = (errText != null ? errText.length() : 0) > 0;
        boolean hasErrMsg = !TextUtils.isEmpty(errMsg);
        if (hasErr == hasErrMsg) {
            return;
        }

        ViewUtil.setVisibility(errorText, hasErrMsg ? View.VISIBLE : View.GONE);
        errorText.setText(errMsg);

        // The input background follows the error state, so the field is marked while a message is
        // visible.
        passwordInput.setBackgroundResource(ResourceHelper.getResId("drawable", hasErrMsg ?
                "mumu_sdk_input_bg_error" : "mumu_sdk_input_background"));
    }

    @Override
    public int getPageType() {
        // handleRegisterResult and openNextPage write this value into the bundles they build.
        return 5;
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back press and pushes the SMS login page rather than popping this
        // one.
        openNextPage();
        return true;
    }

    private void openNextPage() {
        Bundle bundle = new Bundle();
        int pageType = getPageType();
        bundle.putInt(KEY_PAGE_TYPE, pageType);
        Fragment fragment = new LoginSmsFragment();
        fragment.setArguments(bundle);

        if (this.activity != null) {
            this.activity.showFragment(fragment);
        }
    }

    /**
     * Unlike showError(null), this checks visibility instead of text, and it also resets the input
     * background.
     */
    private void clearError() {
        if (errorText == null) {
            return;
        }

        if (errorText.getVisibility() == View.VISIBLE) {
            ViewUtil.setVisibility(errorText, View.GONE);
            errorText.setText(null);

            passwordInput.setBackgroundResource(
                    ResourceHelper.getResId("drawable", "mumu_sdk_input_background"));
        }
    }

    /**
     * Converts fixed dp sizes to pixels and applies them from top to bottom. The top margins are
     * 44dp for the tip, 20dp for the input, 4dp for the error, 54dp for the protocol row and 16dp
     * for the button. The input, protocol row and button are each 340dp wide.
     */
    private void layoutViews() {
        int dp4 = DimenUtil.dpToPx(4);
        int dp16 = DimenUtil.dpToPx(16);
        int dp20 = DimenUtil.dpToPx(20);
        int dp22 = DimenUtil.dpToPx(22);
        int dp24 = DimenUtil.dpToPx(24);
        int dp34 = DimenUtil.dpToPx(34);
        int dp36 = DimenUtil.dpToPx(36);
        int dp44 = DimenUtil.dpToPx(44);
        int dp54 = DimenUtil.dpToPx(54);

        int dp340 = DimenUtil.dpToPx(340);

        if (tipText != null) {
            ViewGroup.LayoutParams params = tipText.getLayoutParams();
            // Margins are only set when the parent supplies MarginLayoutParams. setLayoutParams is
            // called again so the change takes effect.
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                marginLayoutParams.topMargin = dp44;
                tipText.setLayoutParams(marginLayoutParams);
            }
            tipText.setMinHeight(dp24);
            DimenUtil.setTextSize(tipText, 16);
        }

        if (inputLayout != null) {
            ViewGroup.LayoutParams params = ViewUtil.setSize(inputLayout, dp340, dp36);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                marginLayoutParams.topMargin = dp20;
                inputLayout.setLayoutParams(marginLayoutParams);
            }
        }

        if (errorText != null) {
            ViewGroup.LayoutParams params = errorText.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                marginLayoutParams.topMargin = dp4;
                errorText.setLayoutParams(marginLayoutParams);
            }
            errorText.setMinHeight(dp22);
            DimenUtil.setTextSize(errorText, 14);
        }

        if (protocolView != null) {
            ViewGroup.LayoutParams params = ViewUtil.setSize(protocolView, dp340, dp34);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                marginLayoutParams.topMargin = dp54;
                protocolView.setLayoutParams(marginLayoutParams);
            }
        }

        if (buttonLayout != null) {
            ViewGroup.LayoutParams params = ViewUtil.setSize(buttonLayout, dp340, dp36);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                marginLayoutParams.topMargin = dp16;
                buttonLayout.setLayoutParams(marginLayoutParams);
            }
        }

    }

    private boolean isProtocolChecked() {
        // A missing checkbox counts as unchecked, which leads to the privacy dialog.
        return protocolCheckBox != null && protocolCheckBox.isChecked();
    }

    /**
     * Only emptiness is checked here. The 6 to 32 length rule acts through the button's enabled
     * state.
     */
    private void onRegisterClick() {

        if (passwordInput == null) {
            return;
        }

        Editable editable = passwordInput.getText();
        if (editable == null) {
            return;
        }

        String password = editable.toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null")));
            return;
        }

        // When unchecked, only confirming the privacy dialog leads to register, with the flag set
        // to true. The already-ticked path passes false.
        if (!isProtocolChecked()) {
            // 隐私协议确认框
            PrivacyConfirmDialog.showPrivacyConfirm(getContext(), getHistoryProvider(), new PrivacyConfirmDialog.PositiveListener() {
                @Override
                public void onConfirm() {
                    acceptProtocol();
                    register(password, true);
                }
            });
        } else {
            register(password, false);
        }
    }


    private void updateSubmitState() {
        // Clears a visible error first, so each text change and each fresh view starts without
        // one.
        clearError();

        if (passwordInput != null && submitButton != null) {
            Editable editable = passwordInput.getText();
            int length = editable != null ? editable.length() : 0;
            // 6-32位
            boolean isValid = length >= 6 && length <= 32;
            submitButton.setEnabled(isValid);
        }
    }

    /**
     * Ticking the box also fires the listener set in onViewCreated, which stores acceptance and
     * tracks the tick. The direct setProtocolAccepted call still stores acceptance when there is
     * no checkbox.
     */
    private void acceptProtocol() {
        if (protocolCheckBox != null) {
            protocolCheckBox.setChecked(true);
        }

        HistoryProvider callback = getHistoryProvider();
        if (callback != null) {
            callback.setProtocolAccepted(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On reuse, the view is detached from its previous parent after any pending transition on
        // it is ended, because a view cannot be added to a second parent.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();

            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.endViewTransition(rootView);
                viewGroup.removeView(rootView);
            }

        } else {
            // Exceptions while building are logged, and a null view is returned.
            try {
                rootView = createView(inflater, container);
            } catch (Exception e) {
                MumuLogger.logException(e);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (inputLayout != null) {
            inputLayout.setPasswordInputMode();
        }

        if (passwordInput != null) {
            // 获取输入焦点
            passwordInput.post(new Runnable() {
                @Override
                public void run() {
                    // This runs in a posted Runnable, so focus is requested on a later pass of the
                    // UI thread, after the view is attached.
                    passwordInput.requestFocus();
                }
            });
            // Clears any password left in a reused view. The text watcher then resets the error
            // and the button state.
            passwordInput.setText(null);
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    return onEditorKey(actionId, keyEvent);
                }
            });
        }

        // Resets a loading state left over from an earlier showing.
        setLoading(false);
        if (inputLayout != null) {
            inputLayout.setPasswordVisible(false);
            // 更新清除
            inputLayout.updateClearVisibility();
        }

        if (protocolCheckBox != null) {
            HistoryProvider callback = getHistoryProvider();
            if (callback != null) {
                // The stored acceptance is applied before the listener below is set, so a fresh
                // view does not report the restore as a tap.
                protocolCheckBox.setChecked(callback.isProtocolAccepted());
            }

            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    HistoryProvider provider = getHistoryProvider();
                    if (provider != null) {
                        // Every change is written back, whether ticking or unticking, but only
                        // ticking is tracked.
                        provider.setProtocolAccepted(isChecked);
                    }
                    if (isChecked) {
                        trackClick("勾选隐私协议");
                    }
                }
            });
        }

        updateSubmitState();

        loadInitialData();
    }

}
