/*
 * Builds a sign-up page where the user enters a new password twice and submits it to create an
 * account. onCreateView inflates the layout once and caches it in rootView, wiring the title bar,
 * both password rows, the hidden SMS buttons and the submit button; later calls only detach and
 * return the cached view. Text watchers on both fields call refreshSubmitState, so the submit
 * button is enabled only while both fields hold text. A submit click checks the two entries, then
 * signUp sends the password, saves the returned account and pushes a phone-binding page carrying
 * the returned ticket and user id.
 */
package com.obbedex.services.login;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.AccountUtils;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.BindPhoneFragment;
import com.obbedex.services.external.hex.HeartBeatScheduler;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.LoginEnvelope;
import com.obbedex.services.external.hex.LoginUtils;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.MumuLogger;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.ViewUtil;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordSignUpFragment extends BaseFragment {
	protected View rootView;

	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private TextView jumpToSignUpView;
	private MuMuLoadingButton submitButton;
	/**
	 * Elapsed-realtime timestamp of the latest onCreateView call, refreshed even when the cached
	 * view is reused; the jump listener hands it to ViewUtil.setOnClick through getCreateTime.
	 */
	private long createTime;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		createTime = SystemClock.elapsedRealtime();
		// The view tree and its listeners are built only on the first call, so passwordInput,
		// confirmPasswordInput and submitButton stay bound to this single tree for the fragment's
		// lifetime.
		if (rootView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			int layoutId = ResourceHelper.getResId("layout", "mumu_sdk_sign_up_quickly");
			rootView = layoutInflater.inflate(layoutId, container, false);
			TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
			titleBarView.showBackTitle(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.goBack();
				}
			}, getString(ResourceHelper.getResId("string", "mumu_sdk_sign_up_quickly")));
			titleBarView.setCloseListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The cancel message goes to the activity through notifyCancel before finish,
					// so the notification is made while the activity is still running.
					activity.notifyCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
					activity.finish();
				}
			});
			if (LoginUtils.isCompactMode()) {
				titleBarView.enableCompactMode();
			}
			MuMuEditTextLayout passwordLayout = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
			ViewGroup.LayoutParams passwordLayoutParams = passwordLayout.getLayoutParams();
			// Rows, fields, SMS buttons and the submit button are all sized through ViewUtil.scale
			// from the shared ITEM_HEIGHT, TEXT_SIZE, BUTTON_WIDTH and BUTTON_PADDING constants,
			// so both password rows come out identical.
			passwordLayoutParams.height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
			passwordLayout.setLayoutParams(passwordLayoutParams);

			MuMuEditTextLayout passwordAgainLayout = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
			ViewGroup.LayoutParams passwordAgainLayoutParams = passwordAgainLayout.getLayoutParams();
			passwordAgainLayoutParams.height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
			passwordAgainLayout.setLayoutParams(passwordAgainLayoutParams);

			// Both rows contain the same child id, so each field is looked up inside its own
			// layout; a lookup from rootView would return only the first match.
			passwordInput = passwordLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
			ViewGroup.LayoutParams passwordInputParams = passwordInput.getLayoutParams();
			passwordInputParams.height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
			passwordInput.setLayoutParams(passwordInputParams);
			passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(getContext(), ViewUtil.TEXT_SIZE, false));
			passwordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_input_pw"));
			passwordLayout.setPasswordInputMode();
			passwordInput.addTextChangedListener(new SimpleTextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Re-evaluates the submit button on every edit of either field; this check
					// only tests emptiness, and whether the two entries match is left to the click
					// handler.
					refreshSubmitState();
				}
			});

			confirmPasswordInput = passwordAgainLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
			ViewGroup.LayoutParams confirmPasswordInputParams = confirmPasswordInput.getLayoutParams();
			confirmPasswordInputParams.height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
			confirmPasswordInput.setLayoutParams(confirmPasswordInputParams);
			confirmPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(getContext(), ViewUtil.TEXT_SIZE, false));
			confirmPasswordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_input_pw_again"));
			passwordAgainLayout.setPasswordInputMode();
			confirmPasswordInput.addTextChangedListener(new SimpleTextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					refreshSubmitState();
				}
			});

			// The shared input layout carries an SMS button that this page does not use.
			MuMuCaptchaButton passwordCaptchaButton = passwordLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
			ViewGroup.LayoutParams passwordCaptchaParams = passwordCaptchaButton.getLayoutParams();
			passwordCaptchaParams.width = ViewUtil.scale(getContext(), ViewUtil.BUTTON_WIDTH, false);
			passwordCaptchaButton.setLayoutParams(passwordCaptchaParams);
			passwordCaptchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(getContext(), ViewUtil.TEXT_SIZE, false));
			passwordCaptchaButton.setVisibility(View.GONE);

			MuMuCaptchaButton passwordAgainCaptchaButton = passwordAgainLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
			ViewGroup.LayoutParams passwordAgainCaptchaParams = passwordAgainCaptchaButton.getLayoutParams();
			passwordAgainCaptchaParams.width = ViewUtil.scale(getContext(), ViewUtil.BUTTON_WIDTH, false);
			passwordAgainCaptchaButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtil.scale(getContext(), ViewUtil.TEXT_SIZE, false));
			passwordAgainCaptchaButton.setLayoutParams(passwordAgainCaptchaParams);
			passwordAgainCaptchaButton.setVisibility(View.GONE);

			jumpToSignUpView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_jump_to_sign_up_page"));
			ViewUtil.setOnClick(jumpToSignUpView, new ViewUtil.JumpListener(){

				@Override
				public void onJump() {
					activity.goBack();
				}

				@Override
				public long getCreateTime() {
					return createTime;
				}
			});
			rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_layout")).setPadding(0, ViewUtil.scale(getContext(), ViewUtil.BUTTON_PADDING, false), 0, 0);
			submitButton = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
			ViewGroup.LayoutParams lp = submitButton.getLayoutParams();
			lp.height = ViewUtil.scale(getContext(), ViewUtil.ITEM_HEIGHT, false);
			submitButton.setLayoutParams(lp);
			submitButton.setText(ResourceHelper.getResId("string", "mumu_sdk_sign_up_to_generate_id"));

			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String password = passwordInput.getText().toString();
					String confirmPassword = confirmPasswordInput.getText().toString();
					// Empty is checked before mismatch, so with both fields empty the
					// empty-password message wins; with "abc" and "abd" the mismatch message is
					// shown and no request is sent.
					if (TextUtils.isEmpty(password)) {
						ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null")));
						return;
					} else if (!password.equals(confirmPassword)) {
						ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_inconsistent_password_input")));
						return;
					}

					// Only the password length is passed to the tracker, then the request starts.
					HeartBeatScheduler.trackLogin("密码注册", password.length());
					signUp(password);
				}
			});
		} else {
			// Reusing the cached view: detach it from its previous parent first.
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if (parent != null) {
				// endViewTransition ends any transition the old parent still tracks for the view
				// before removeView detaches it; a view that still has a parent cannot be added to
				// the new container.
				parent.endViewTransition(rootView);
				parent.removeView(rootView);
			}

		}
		// Runs on every call, including reuse, so the button state matches any text kept in the
		// cached fields.
		refreshSubmitState();
		try {
			JSONObject eventProperties = new JSONObject();
			// A page-view analytics event is sent each time the view is returned; a JSON error is
			// only logged and the page is still returned.
			eventProperties.put("page_type", 5);
			UniversalSensorsDataAPI.sharedInstance().track("LoginPageView", eventProperties);
		} catch (JSONException e) {
			MumuLogger.logException(e);
		}
		return rootView;
	}

	private void signUp(String password) {
		// The button stays in its loading state for the whole request; both callback paths stop it
		// before doing anything else.
		submitButton.startLoading();
		MumuApi.getInstance().registerWithPassword(password, new HttpCallback<LoginEnvelope>(activity) {
			@Override
			public void onFailure(int code, String msg) {
				submitButton.stopLoading();
				ToastUtil.show(msg);
			}

			@Override
			public void onSuccess(LoginEnvelope envelope) {
				submitButton.stopLoading();

				// The account is saved before the phone-binding page opens, and the envelope's
				// ticket and uid reach that page through its fragment arguments.
				AccountUtils.saveAccount(envelope);
				String bindToken = envelope.ticket;

				Bundle bundle = new Bundle();
				bundle.putInt("theme", 1);
				bundle.putInt("bind_type", 1);

				bundle.putString("ticket", bindToken);
				bundle.putInt("user_id", envelope.uid);
				Fragment fragment = new BindPhoneFragment();
				fragment.setArguments(bundle);
				PasswordSignUpFragment.this.activity.addFragment(fragment, true, "BindPhoneFragment");

				// The analytics identity switches to the new uid only after the binding page has
				// been added.
				UniversalSensorsDataAPI.sharedInstance().login(String.valueOf(envelope.uid));
			}
		});
	}

	/**
	 * Enabled only when both fields are non-empty: "a" and "" gives disabled, while "a" and "b"
	 * gives enabled even though they differ.
	 */
	private void refreshSubmitState() {
		submitButton.setEnabled(!(TextUtils.isEmpty(passwordInput.getText())
				|| TextUtils.isEmpty(confirmPasswordInput.getText())));
	}

}
