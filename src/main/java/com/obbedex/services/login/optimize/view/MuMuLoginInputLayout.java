/*
 * A custom RelativeLayout that inflates a login form (account field, password-or-captcha field,
 * error tip, forgot-password link, loading button, privacy checkbox and up to two bottom options),
 * sizes it in code and sends submissions to a LoginPageView. The host picks a mode with
 * setSmsCodeType, setPswCodeType or setWechatBindPhoneCodeType, and each of these sets loginType.
 * The button's click dispatches on loginType to a validator that shows a toast on empty input, may
 * ask for privacy consent, then starts loading and calls the page. attachLoginPage links the page
 * and resets the form state, showError and updateErrorTip report results back into the form, and
 * detachLoginPage turns off keyboard submission. Text watchers keep the button enabled only while
 * both fields hold text, and they clear any error tip on each edit.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.external.hex.HistoryProvider;
import com.obbedex.services.external.hex.LoginPageView;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.ViewUtil;
import com.obbedex.services.view.MuMuEditTextLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.PrivacyConfirmDialog;
import com.obbedex.services.view.ToastUtil;

/**
 * 登录输入布局：
 * 账号输入 + 密码/验证码输入 + 错误提示 + 忘记密码 + 登录按钮 +
 * 隐私协议 + 底部登录选项
 */
public class MuMuLoginInputLayout extends RelativeLayout {

	private MuMuEditTextLayout2 accountLayout = null; // 账号（输入）
	private MuMuEditTextLayout2 passwordLayout = null; // 密码/验证码（输入）
	private View errorTipLayout = null;
	private TextView errorTip = null; // 错误提示
	private TextView forgetPswView = null; // 忘记密码
	private MuMuLoadingButtonLayout2 inputButtonLayout = null; // 登录按钮布局
	private ProtocolCheckBoxView2 protocolView = null;

	private View loginOptionLayout = null; // 底部选项布局
	private MuMuSdkLoginOptionTv loginOption = null; // 第一个按钮
	private View loginOptionSplit = null; // ｜
	private MuMuSdkLoginOptionTv loginOption2 = null; // 第二个按钮

	/**
	 * These inner views are looked up inside their containers in initViews. Any of them stays null
	 * when its container or id is missing, which is why every use checks for null first.
	 */
	private CheckBox protocolCheckBox = null;
	private EditText accountEdit = null;
	private EditText passwordEdit = null;
	private MuMuCaptchaButton2 captchaButton = null;
	private MuMuLoadingButton loginButton = null;

	// 1: 验证码登录, 2: 密码登录, 7/8: 绑定手机号
	private int loginType = 0;
	/**
	 * Set through setLoginPageView or attachLoginPage. It receives click tracking, login and bind
	 * requests, and supplies the HistoryProvider; getLoginPageCallback returns null while this is
	 * unset.
	 */
	private LoginPageView loginPageView = null;
	private ForgetPasswordListener forgetPswListener = null;

	/**
	 * Gates keyboard submission in handleEditorAction and dispatchKeyEvent. It is true only
	 * between attachLoginPage and detachLoginPage.
	 */
	private boolean editorActionEnabled = false;
	/**
	 * Counts showError calls since the last attachLoginPage. In password mode the forgot-password
	 * link appears from the second error onward.
	 */
	private int errorCount = 0;

	public MuMuLoginInputLayout(Context context) {
		super(context);
		init();
	}

	public MuMuLoginInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MuMuLoginInputLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Resolves a string id for the toasts. It returns null when resources are unavailable or the
	 * lookup throws, and a throw is logged.
	 */
	private String getStringRes(int resId) {
		try {
			Resources res = getResources();
			if (res != null) {
				return res.getString(resId);
			}
		} catch (Exception e) {
			MumuLogger.logException(e);
		}
		return null;
	}

	/**
	 * Inflates into this view with attachToRoot set to true, so the returned root is this layout
	 * itself. It then resolves ids by name through ResourceHelper, applies sizes and wires the
	 * listeners; init calls it once per constructor.
	 */
	private void initViews(Context context) {
		if (context == null) {
			return;
		}
		View root = LayoutInflater.from(context).inflate(ResourceHelper.getResId("layout", "mumu_sdk_login_input_layout"), this, true);
		if (root == null) {
			return;
		}
		accountLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
		passwordLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
		errorTipLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_error_tip_layout"));
		errorTip = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_error_tip"));
		forgetPswView = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_forget_psw"));
		inputButtonLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_layout"));
		protocolView = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_protocol_view"));
		loginOptionLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_option_layout"));
		loginOption = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_option"));
		loginOptionSplit = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_option_spilt"));
		loginOption2 = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_option2"));

		if (protocolView != null) {
			protocolCheckBox = protocolView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_check_box"));
		}
		// Both input containers reuse the id mumu_sdk_input_edittext, so each lookup must be
		// scoped to its own container; a search from root would return the first match for both
		// fields.
		if (accountLayout != null) {
			accountEdit = accountLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
		}
		if (passwordLayout != null) {
			passwordEdit = passwordLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
			// Only the second container holds the captcha button.
			captchaButton = passwordLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
		}
		if (inputButtonLayout != null) {
			loginButton = inputButtonLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
		}

		applyDimens();

		if (accountEdit != null) {
			// NEXT on the account field moves the keyboard to the next field, and DONE on the
			// password field is what handleEditorAction treats as submit.
			accountEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
			accountEdit.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Runs on every keystroke, so typing hides a visible error tip and re-checks
					// whether the button can be enabled.
					accountLayout.updateClearVisibility();
					updateLoginButtonState();
				}
			});
		}
		if (passwordEdit != null) {
			passwordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The page is told about every change to the second field, not only the switch
					// between empty and filled.
					notifyPasswordInputChanged();
					passwordLayout.updateClearVisibility();
					updateLoginButtonState();
				}
			});
		}

		ViewUtil.setOnClick(forgetPswView, new ViewUtil.ViewClickCallback() {
			@Override
			public void onClick() {
				if (forgetPswListener != null) {
					forgetPswListener.onForgetPassword(accountEdit.getText().toString());
				}
			}
		});

		if (captchaButton != null) {
			// Gives the captcha button the account field, which holds the phone number in SMS and
			// bind modes.
			captchaButton.bindEditText(accountEdit);
		}

		if (loginButton != null) {
			// This default text stays in the login modes; bind mode replaces it with the bind
			// label.
			loginButton.setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_space"));
			ViewUtil.setOnClick(loginButton, new ViewUtil.ViewClickCallback() {
				@Override
				public void onClick() {
					// loginType 0 or any other value matches no case, so the click does nothing
					// but hide the keyboard.
					switch (loginType) {
						case 2:
							onPasswordLoginClick();
							break;
						case 1:
							onSmsLoginClick();
							break;
						case 7:
						case 8:
							onBindPhoneClick();
							break;
					}
					// The keyboard is hidden after every click, including clicks that stop at a
					// validation toast.
					ViewUtil.hideKeyboard(loginButton);
				}
			});
		}
	}

	/**
	 * Checks run in a fixed order: empty account, then empty password, then click tracking, then
	 * consent. For example, account "abc" with an empty password shows only the password toast,
	 * tracks nothing and never starts loading.
	 */
	private void onPasswordLoginClick() {
		if (accountEdit == null || passwordEdit == null) {
			return;
		}
		// These locals are captured by the dialog callback, so a submit after consent uses the
		// text as it was at click time.
		String account = accountEdit.getText() != null ? accountEdit.getText().toString() : null;
		String password = passwordEdit.getText() != null ? passwordEdit.getText().toString() : null;
		if (TextUtils.isEmpty(account)) {
			ToastUtil.show(getStringRes(ResourceHelper.getResId("string", "mumu_sdk_login_error_account_null")));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(getStringRes(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null")));
			return;
		}
		if (loginPageView != null) {
			loginPageView.trackClick("登录按钮");
		}
		// With the box unchecked, only the dialog's confirm handler submits, and it passes
		// protocolChecked true. The direct path passes false, so the flag is true only after
		// consent given in the dialog. If the dialog is dismissed, nothing is submitted.
		if (!isProtocolChecked()) {
			PrivacyConfirmDialog.showPrivacyConfirm(getContext(), getLoginPageCallback(), new PrivacyConfirmDialog.PositiveListener() {
				@Override
				public void onConfirm() {
					ensureProtocolChecked();
					submitPasswordLogin(account, password, true);
				}
			});
			return;
		}
		submitPasswordLogin(account, password, false);
	}

	/**
	 * Loading starts before the page call. The button keeps spinning until showError,
	 * attachLoginPage or setLoading(false) stops it.
	 */
	private void submitPasswordLogin(String account, String password, boolean protocolChecked) {
		ensureProtocolChecked();
		setLoading(true);
		if (loginPageView != null) {
			loginPageView.startLogin(account, password, protocolChecked);
		}
	}

	/**
	 * Follows the same flow as password login, but the second field holds the captcha, and that
	 * text goes to startLogin as its second argument.
	 */
	private void onSmsLoginClick() {
		if (accountEdit == null || passwordEdit == null) {
			return;
		}
		String account = accountEdit.getText() != null ? accountEdit.getText().toString() : null;
		String captcha = passwordEdit.getText() != null ? passwordEdit.getText().toString() : null;
		if (TextUtils.isEmpty(account)) {
			ToastUtil.show(getStringRes(ResourceHelper.getResId("string", "mumu_sdk_login_error_account_null")));
			return;
		}
		if (TextUtils.isEmpty(captcha)) {
			ToastUtil.show(getStringRes(ResourceHelper.getResId("string", "mumu_sdk_login_error_captcha_null")));
			return;
		}
		if (loginPageView != null) {
			loginPageView.trackClick("登录按钮");
		}
		if (!isProtocolChecked()) {
			PrivacyConfirmDialog.showPrivacyConfirm(getContext(), getLoginPageCallback(), new PrivacyConfirmDialog.PositiveListener() {
				@Override
				public void onConfirm() {
					ensureProtocolChecked();
					submitSmsLogin(account, captcha, true);
				}
			});
			return;
		}
		submitSmsLogin(account, captcha, false);
	}

	private void submitSmsLogin(String account, String captcha, boolean protocolChecked) {
		ensureProtocolChecked();
		setLoading(true);
		if (loginPageView != null) {
			loginPageView.startLogin(account, captcha, protocolChecked);
		}
	}

	/**
	 * Unlike the login paths, this has no consent step, because bind mode hides the protocol view.
	 * The "ticket" argument may be null and is passed on unchanged.
	 */
	private void onBindPhoneClick() {
		if (loginPageView == null || accountEdit == null || passwordEdit == null) {
			return;
		}
		String ticket = loginPageView.getArguments() != null ? loginPageView.getArguments().getString("ticket") : null;
		String phone = accountEdit.getText() != null ? accountEdit.getText().toString() : null;
		String captcha = passwordEdit.getText() != null ? passwordEdit.getText().toString() : null;
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.show(getStringRes(ResourceHelper.getResId("string", "mumu_sdk_login_error_account_null")));
			return;
		}
		if (TextUtils.isEmpty(captcha)) {
			ToastUtil.show(getStringRes(ResourceHelper.getResId("string", "mumu_sdk_login_error_captcha_null")));
			return;
		}
		loginPageView.trackClick("绑定手机号");
		submitBindPhone(ticket, phone, captcha);
	}

	private void submitBindPhone(String ticket, String phone, String captcha) {
		// The checkbox is still forced on even though it is hidden in this mode.
		ensureProtocolChecked();
		setLoading(true);
		if (loginPageView != null) {
			loginPageView.bindPhone(ticket, phone, captcha);
		}
	}

	/**
	 * Returns true only when it clicked the button. A submit is either IME_ACTION_DONE or any
	 * editor event carrying an Enter or numpad Enter key. For example, a hardware Enter that
	 * arrives with actionId IME_ACTION_UNSPECIFIED still submits.
	 */
	private boolean handleEditorAction(int actionId, KeyEvent event) {
		if (loginButton == null) {
			return false;
		}
		if (!editorActionEnabled) {
			return false;
		}
		try {
			boolean shouldHandle = actionId == EditorInfo.IME_ACTION_DONE;
			if (!shouldHandle && event != null) {
				int keyCode = event.getKeyCode();
				shouldHandle = keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
			}
			// Skipping while loading stops repeated Enter presses from sending a second request
			// while one is pending.
			if (shouldHandle && !loginButton.isLoading()) {
				loginButton.performClick();
				return true;
			}
		} catch (Exception e) {
			MumuLogger.logException(e);
		}
		return false;
	}

	private void updateLoginButtonState() {
		// The tip is cleared before the null checks, so any edit hides an error even when the
		// button is missing.
		clearErrorTip();
		if (loginButton == null || accountEdit == null || passwordEdit == null) {
			return;
		}
		// Only emptiness is checked here; length and format are left to the page. For example, "1"
		// and "x" are enough to enable the button.
		boolean enabled = !TextUtils.isEmpty(accountEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText());
		loginButton.setEnabled(enabled);
	}

	private void notifyPasswordInputChanged() {
		if (passwordEdit == null) {
			return;
		}
		boolean hasContent = !TextUtils.isEmpty(passwordEdit.getText());
		if (loginPageView != null) {
			loginPageView.onPasswordInputChanged(hasContent);
		}
	}

	/**
	 * Does nothing unless the tip is visible. When it is, it restores the normal background on
	 * both fields, even if only the password field was marked.
	 */
	private void clearErrorTip() {
		if (errorTip == null) {
			return;
		}
		if (errorTip.getVisibility() == VISIBLE) {
			ViewUtil.setVisibility(errorTip, GONE);
			errorTip.setText(null);
			if (accountEdit != null) {
				accountEdit.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_input_background"));
			}
			if (passwordEdit != null) {
				passwordEdit.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_input_background"));
			}
		}
	}

	/**
	 * Converts dp to px at runtime. Inputs, the protocol row and the button share a width of
	 * 340dp, and inputs and button are 36dp tall. The 16dp value serves both as the top margin of
	 * the options row and as the start margin of the separator and the second option.
	 */
	private void applyDimens() {
		int px4 = DimenUtil.dpToPx(4);
		int px11 = DimenUtil.dpToPx(11);
		int px_login_option_top_padding = DimenUtil.dpToPx(16);
		int px20 = DimenUtil.dpToPx(20);
		int px_login_option_min_height = DimenUtil.dpToPx(24);
		int px_error_tip_min_height = DimenUtil.dpToPx(30);
		int px_forget_psw_min_height = DimenUtil.dpToPx(32);
		int px_protocol_height = DimenUtil.dpToPx(34);
		int px36 = DimenUtil.dpToPx(36);
		int px_protocol_top_margin = DimenUtil.dpToPx(37);
		int px_input_layout_top_margin = DimenUtil.dpToPx(46);
		int px_input_view_width = DimenUtil.dpToPx(340);

		if (accountLayout != null) {
			ViewGroup.LayoutParams lp = ViewUtil.setSize(accountLayout, px_input_view_width, px36);
			// Margins are changed only when the params returned by setSize are MarginLayoutParams;
			// other params keep their margins.
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).topMargin = px_input_layout_top_margin;
				accountLayout.setLayoutParams(lp);
			}
		}
		if (passwordLayout != null) {
			ViewGroup.LayoutParams lp = ViewUtil.setSize(passwordLayout, px_input_view_width, px36);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).topMargin = px20;
				passwordLayout.setLayoutParams(lp);
			}
		}
		if (errorTipLayout != null) {
			// Only the width of the error tip row is set; its height stays as the XML defines it.
			ViewGroup.LayoutParams lp = errorTipLayout.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				lp.width = px_input_view_width;
				errorTipLayout.setLayoutParams(lp);
			}
		}
		if (errorTip != null) {
			errorTip.setMinHeight(px_error_tip_min_height);
			errorTip.setPadding(0, px4, 0, px4);
			DimenUtil.setTextSize(errorTip, 14);
		}
		if (forgetPswView != null) {
			forgetPswView.setMinHeight(px_forget_psw_min_height);
			forgetPswView.setPadding(0, px4, 0, px4);
			DimenUtil.setTextSize(forgetPswView, 16);
		}
		if (protocolView != null) {
			ViewGroup.LayoutParams lp = ViewUtil.setSize(protocolView, px_input_view_width, px_protocol_height);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).topMargin = px_protocol_top_margin;
				protocolView.setLayoutParams(lp);
			}
		}
		if (inputButtonLayout != null) {
			ViewGroup.LayoutParams lp = ViewUtil.setSize(inputButtonLayout, px_input_view_width, px36);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).topMargin = px11;
				inputButtonLayout.setLayoutParams(lp);
			}
		}
		if (loginOptionLayout != null) {
			ViewGroup.LayoutParams lp = loginOptionLayout.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).topMargin = px_login_option_top_padding;
				loginOptionLayout.setLayoutParams(lp);
			}
		}
		if (loginOption != null) {
			loginOption.setMinHeight(px_login_option_min_height);
			DimenUtil.setTextSize(loginOption, 16);
		}
		if (loginOptionSplit != null) {
			ViewGroup.LayoutParams lp = loginOptionSplit.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).setMarginStart(px_login_option_top_padding);
				loginOptionSplit.setLayoutParams(lp);
			}
		}
		if (loginOption2 != null) {
			ViewGroup.LayoutParams lp = loginOption2.getLayoutParams();
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				((ViewGroup.MarginLayoutParams) lp).setMarginStart(px_login_option_top_padding);
				loginOption2.setLayoutParams(lp);
			}
		}
	}

	/**
	 * setChecked triggers the listener installed in setLoginPageView when the state changes, so
	 * forcing the box on also updates the provider and tracks the check.
	 */
	private void ensureProtocolChecked() {
		if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
			protocolCheckBox.setChecked(true);
		}
	}

	/**
	 * Runs only for login types 1 and 2: it gives the account field the history source for that
	 * type and starts with the dropdown closed. The bind types skip it.
	 */
	private void initCaptchaState() {
		if (accountLayout == null) {
			return;
		}
		if (loginType == 1 || loginType == 2) {
			HistoryProvider callback = getLoginPageCallback();
			accountLayout.setHistoryProvider(callback, loginType);
			accountLayout.toggleDropdown(false);
		}
	}

	/** 忘记密码点击回调 */
	public interface ForgetPasswordListener {
		void onForgetPassword(String account);
	}

	/**
	 * Exceptions during inflation are logged and swallowed so the constructor never throws; the
	 * view fields then stay null.
	 */
	private void init() {
		try {
			initViews(getContext());
		} catch (Exception e) {
			MumuLogger.logException(e);
		}
	}

	private HistoryProvider getLoginPageCallback() {
		if (loginPageView != null) {
			return loginPageView.getHistoryProvider();
		}
		return null;
	}

	/**
	 * Returns false when the checkbox is missing, so in that case the login paths always show the
	 * consent dialog.
	 */
	private boolean isProtocolChecked() {
		return protocolCheckBox != null && protocolCheckBox.isChecked();
	}

	/*<-----------------------------------公开方法------------------------------------->*/

	/** 绑定登录页，同步隐私协议勾选状态 */
	public void setLoginPageView(LoginPageView loginPageView) {
		// The stored consent state is copied into the box before the listener is installed, so
		// this initial sync is not sent back to the provider or tracked. Calling this again
		// replaces the listener.
		this.loginPageView = loginPageView;
		if (protocolCheckBox != null) {
			HistoryProvider callback = getLoginPageCallback();
			if (callback != null) {
				protocolCheckBox.setChecked(callback.isProtocolChecked());
			}
			protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					HistoryProvider callback = getLoginPageCallback();
					if (callback != null) {
						callback.setProtocolChecked(isChecked);
					}
					if (isChecked) {
						// Only checking the box is tracked; unchecking only updates the provider.
						loginPageView.trackClick("勾选隐私协议");
					}
				}
			});
		}
	}

	/**
	 * 切换为验证码登录：手机号输入 + 验证码输入
	 */
	public void setSmsCodeType(SmsLoginSupport.SmsCaptchaCallback callback) {
		// Clearing both fields runs the text watchers, which leaves the button disabled until the
		// user types into both.
		loginType = 1;
		if (accountLayout != null) {
			accountLayout.setPhoneInputMode11();
			accountLayout.setLoginPageType(loginType);
		}
		if (passwordLayout != null) {
			passwordLayout.setSmsInputMode();
		}
		if (accountEdit != null) {
			accountEdit.setHint(ResourceHelper.getResId("string", "mumu_user_center_input_phone"));
			accountEdit.setText(null);
		}
		if (passwordEdit != null) {
			passwordEdit.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
			passwordEdit.setText(null);
		}
		if (captchaButton != null) {
			HistoryProvider historyProvider = getLoginPageCallback();
			// The provider is null if no page is set yet, so calling this after setLoginPageView
			// or attachLoginPage passes the real one.
			captchaButton.setup(this, historyProvider, callback);
		}
	}

	/**
	 * 切换为密码登录：手机号/ID 输入 + 密码输入
	 */
	public void setPswCodeType(ForgetPasswordListener forgetPswListener) {
		// The forget-password listener is stored only here; the other modes leave any earlier
		// listener in place.
		loginType = 2;
		if (accountLayout != null) {
			accountLayout.setPhoneInputModeLimited();
			accountLayout.setLoginPageType(loginType);
		}
		if (passwordLayout != null) {
			passwordLayout.setPasswordInputMode();
		}
		if (accountEdit != null) {
			accountEdit.setHint(ResourceHelper.getResId("string", "mumu_sdk_input_mobile_or_id"));
			accountEdit.setText(null);
		}
		if (passwordEdit != null) {
			passwordEdit.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_password_hint"));
			passwordEdit.setText(null);
		}
		this.forgetPswListener = forgetPswListener;
	}

	/**
	 * 绑定手机号：复用短信验证码输入。
	 */
	public void setWechatBindPhoneCodeType(int targetLoginType) {
		// The click switch handles only the values 7 and 8 for binding. INVISIBLE keeps the
		// protocol row's space, unlike GONE, so the button below stays where it is.
		loginType = targetLoginType;
		if (accountLayout != null) {
			accountLayout.setPhoneInputMode11();
			accountLayout.setLoginPageType(loginType);
		}
		if (passwordLayout != null) {
			passwordLayout.setSmsInputMode();
		}
		if (accountEdit != null) {
			accountEdit.setHint(ResourceHelper.getResId("string", "mumu_user_center_input_phone"));
			accountEdit.setText(null);
		}
		if (passwordEdit != null) {
			passwordEdit.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
			passwordEdit.setText(null);
		}
		ViewUtil.setVisibility(protocolView, INVISIBLE);
		HistoryProvider historyProvider = getLoginPageCallback();
		if (captchaButton != null) {
			captchaButton.setup(this, historyProvider, null);
		}
		if (loginButton != null) {
			loginButton.setText(ResourceHelper.getResId("string", "mumu_sdk_user_center_bind"));
		}
		if (loginOption != null) {
			// Removes the first option's drawables, including the arrow that setLoginOptions may
			// have set.
			loginOption.setCompoundDrawables(null, null, null, null);
		}
	}

	/** 更新错误提示与输入框错误态 */
	public void showError(String message) {
		// Each call counts an error and stops loading first. Messages longer than 17 characters in
		// password mode, or 22 in the other modes, go to a dialog instead of the tip. For example,
		// a 20-character message in password mode opens the dialog, while the tip is left empty
		// but still made visible.
		errorCount++;
		setLoading(false);
		int maxLen = loginType == 2 ? 17 : 22;
		if (errorTip != null) {
			if (message != null && message.length() > maxLen) {
				errorTip.setText(null);
				PrivacyConfirmDialog.createAndShow(
						getContext(),
						344,
						message,
						new PrivacyConfirmDialog.PositiveListener() {
							@Override
							public void onConfirm() {
							}
						},
						null,
						null,
						null,
						null,
						-1,
						-1);
			} else {
				errorTip.setText(message);
			}
		}
		ViewUtil.setVisibility(errorTip, VISIBLE);
		if (passwordEdit != null) {
			passwordEdit.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_input_bg_error"));
		}
		// Only password mode marks the account field as well and shows the forgot-password link.
		// For example, the first wrong password only marks both fields; the second also shows the
		// link.
		if (loginType == 2) {
			if (accountEdit != null) {
				accountEdit.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_input_bg_error"));
			}
			if (errorCount > 1) {
				ViewUtil.setVisibility(forgetPswView, VISIBLE);
			}
		}
	}

	/** 根据验证结果决定是否展示错误文案 */
	public void updateErrorTip(boolean succeeded, String message) {
		// Any failure resets the captcha button, even with no message. The tip shows only for a
		// failure with text, so (false, "") resets the button and clears the tip.
		if (!succeeded && captchaButton != null) {
			captchaButton.resetState();
		}
		boolean hasError = !succeeded && !TextUtils.isEmpty(message);
		if (hasError) {
			ViewUtil.setVisibility(errorTip, VISIBLE);
			if (errorTip != null) {
				errorTip.setText(message);
			}
			if (passwordEdit != null) {
				passwordEdit.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_input_bg_error"));
			}
		} else {
			clearErrorTip();
		}
	}

	/** 解除编辑监听 */
	public void detachLoginPage() {
		editorActionEnabled = false;
		if (passwordEdit != null) {
			passwordEdit.setOnEditorActionListener(null);
		}
	}

	/** 绑定登录页并重置输入状态 */
	public void attachLoginPage(LoginPageView pageView) {
		// The page must be set before initCaptchaState, which reads its provider. Focus is posted
		// so that it is requested after the current layout pass. The password field is cleared but
		// the account text is kept.
		editorActionEnabled = true;
		errorCount = 0;
		setLoginPageView(pageView);
		if (accountEdit != null) {
			accountEdit.post(new Runnable() {
				@Override
				public void run() {
					accountEdit.requestFocus();
				}
			});
		}
		if (passwordEdit != null) {
			passwordEdit.setText(null);
			passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					return handleEditorAction(actionId, event);
				}
			});
		}
		setLoading(false);
		if (accountLayout != null) {
			accountLayout.updateClearVisibility();
		}
		if (passwordLayout != null) {
			passwordLayout.setPasswordVisible(false);
			passwordLayout.updateClearVisibility();
		}
		if (captchaButton != null) {
			captchaButton.resetState();
		}
		updateLoginButtonState();
		// Passing success with no message clears any tip left over from an earlier page.
		updateErrorTip(true, null);
		initCaptchaState();
	}

	/**
	 * 配置底部
	 * @param btn1 文案，-1 则不修改
	 * @param btn2 文案，-1 则不修改；listener2 为 null 时隐藏第二个按钮
	 */
	public void setLoginOptions(@StringRes int btn1, @StringRes int btn2, MuMuSdkLoginOptionTv.OptionClickListener listener1, MuMuSdkLoginOptionTv.OptionClickListener listener2){
		// -1 means "keep the current text". The first option shows if it has text or a listener,
		// the second only if it has a listener, and the first has an arrow only while the second
		// is hidden. For example, btn1=-1 with listener1 null and listener2 set hides the first
		// option and shows the separator and the second.
		boolean isShow1 = btn1 != -1 || listener1 != null;
		boolean isShow2 = listener2 != null;

		ViewUtil.setVisibility(loginOption, isShow1 ? VISIBLE : GONE);
		if(loginOption != null){
			if(btn1 != -1){
				loginOption.setText(btn1);
			}
			loginOption.setArrowOption(!isShow2, listener1);
		}

		ViewUtil.setVisibility(loginOptionSplit, isShow2 ? VISIBLE : GONE);

		ViewUtil.setVisibility(loginOption2, isShow2 ? VISIBLE : GONE);
		if(loginOption2 != null){
			if(btn2 != -1){
				loginOption2.setText(btn2);
			}
			loginOption2.setArrowOption(false, listener2);
		}
	}

	public void setAccount(String account){
		if(accountEdit == null){
			return;
		}
		// A null or empty account is ignored, so the field keeps its current text. Otherwise the
		// cursor is placed at the end of the new text.
		if(!TextUtils.isEmpty(account)){
			try {
				accountEdit.setText(account);
				accountEdit.setSelection(account.length());
			}catch (Exception e){
				MumuLogger.logException(e);
			}
		}
	}

	/**
	 * 提交输入框的账号，并且焦点转移到密码输入框
	 */
	public void submitAccountAndFocusPassword(){
		// The action type is "login" for SMS and both bind types, and empty for password mode.
		String actionType = "";
		if(loginType == 1 || loginType == 7 || loginType == 8){
			actionType = "login";
		}
		if(accountEdit != null && loginPageView != null){
			String account = accountEdit.getText() != null ? accountEdit.getText().toString() : null;
			loginPageView.onAccountSubmit(account, actionType);
		}
		if(passwordEdit != null){
			passwordEdit.post(new Runnable() {
				@Override
				public void run() {
					try {
						passwordEdit.requestFocus();
					}catch (Exception e){
						MumuLogger.logException(e);
					}
				}
			});
		}
		// Forcing the box on here also fires the checkbox listener, so the provider is updated and
		// the check is tracked.
		ensureProtocolChecked();
	}

	/**
	 * Does nothing without a button, and any exception from the loading animation is logged rather
	 * than thrown.
	 */
	public void setLoading(boolean isLoading){
		if(loginButton == null){
			return;
		}
		try {
			if(isLoading){
				loginButton.startLoading();
			}else{
				loginButton.stopLoading();
			}
		}catch (Exception e){
			MumuLogger.logException(e);
		}
	}

	/** 拦截 Enter/Tab 键：账号框聚焦时发送验证码，否则提交当前页面 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Always hands the event on to super at the end, so the normal Tab focus movement and
		// Enter handling still run after the extra actions.
		if (event == null) {
			return super.dispatchKeyEvent(null);
		}
		if (accountEdit == null || passwordEdit == null || loginButton == null) {
			return super.dispatchKeyEvent(event);
		}
		int keyCode = event.getKeyCode();
		boolean handleKey = keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
				|| keyCode == KeyEvent.KEYCODE_TAB;
		if (!handleKey) {
			return super.dispatchKeyEvent(event);
		}
		int action = event.getAction();
		// On key down with Enter or Tab, while only the account field is focused and the captcha
		// button is visible and enabled, a captcha is requested.
		if (action == KeyEvent.ACTION_DOWN
				&& editorActionEnabled
				&& accountEdit.isFocused()
				&& !passwordEdit.isFocused()
				&& captchaButton != null
				&& captchaButton.getVisibility() == VISIBLE
				&& captchaButton.isEnabled()) {
			captchaButton.onCaptchaClick();
		}
		// On key up with Enter, while focus is outside both fields (for example on the checkbox),
		// the button is clicked unless it is loading. Tab never clicks here.
		if (action == KeyEvent.ACTION_UP
				&& editorActionEnabled
				&& !accountEdit.isFocused()
				&& !passwordEdit.isFocused()
				&& loginButton.isEnabled()) {
			try {
				if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
						&& !loginButton.isLoading()) {
					if (loginButton.isEnabled()) {
						loginButton.performClick();
					}
				}
			} catch (Exception e) {
				MumuLogger.logException(e);
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
