/*
 * First step of changing the bound phone. A captcha is sent to the current number and checked with
 * MumuApi.verifyCaptcha, and the ticket from a valid code goes to the fragment built by
 * TicketHelper. The view is built once and cached in rootView. A static deadline, lastCaptchaTime,
 * outlives each instance, so a new instance resumes the resend countdown instead of allowing
 * another request at once. The timer itself is cancelled in onDestroy, so it keeps counting on the
 * cached view while a later page is shown.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class ChangePhoneCaptchaFragment extends BaseFragment{
	
	/**
	 * -1 means no countdown is pending. Otherwise it holds the epoch-millisecond time when
	 * resending is allowed again.
	 */
	private static long lastCaptchaTime = -1;
	private CaptchaCountDownTimer countDownTimer;
	private EditText captchaInput;
	private Button nextButton;
	private LoadingView loadingView;
	private Button captchaButton;
	private View rootView;
	
	public static ChangePhoneCaptchaFragment newInstance(){
		return new ChangePhoneCaptchaFragment();
	}
	
	/**
	 * Restores the enabled colour and label. The disabled variant only greys the text and leaves
	 * the label unchanged.
	 */
	private void enableCaptchaButton() {
        captchaButton.setEnabled(true);
        captchaButton.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_login_button_font")));
        captchaButton.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha")));
    }
	
	private void disableCaptchaButton() {
		captchaButton.setEnabled(false);
		captchaButton.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_gray_20")));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null){
			rootView = inflater.inflate(ResourceHelper.getResId("layout","mumu_sdk_uc_change_phone_1"), container, false);
			final TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResId("id","mumu_sdk_feedback_title_bar_view"));
			titleBarView.setCloseListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
			titleBarView.showBackTitle(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.goBack();
				}
			}, getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_change_phone")));
			
			TextView phoneNumberText = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_change_phone_tips"));
			phoneNumberText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_modify_verify_phone")), ConfigManager.getInstance().getPhoneNumber()));
			captchaInput = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_change_phone_captcha"));
			View deleteButton = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_change_phone_captcha_clean"));
			setupCaptchaInput(captchaInput, deleteButton);

			captchaButton = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_change_phone_captcha_bt"));

			captchaButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					disableCaptchaButton();
					// The countdown and deadline start before the request, and the button is
					// already disabled, so a second tap cannot fire while the request is in
					// flight. 2 * 60 * 1000 is 120000 ms, so tapping at T stores T + 120000.
					countDownTimer = new CaptchaCountDownTimer(2 * 60 * 1000, 1000, captchaButton);
					countDownTimer.start();
					lastCaptchaTime = System.currentTimeMillis() + 2 * 60 * 1000;

					MumuApi.getInstance().sendSmsCode(ConfigManager.getInstance().getPhoneNumber(), "mobi_change", new HttpCallback<BaseResponse>(getActivity()) {
						@Override
						public void onError(int errorCode, String errorMsg) {
							ToastUtil.show(getActivity(), errorMsg);
							// On failure the countdown and deadline are undone, so the user can
							// retry immediately.
							countDownTimer.cancel();
							lastCaptchaTime = -1;
							enableCaptchaButton();
						}

						@Override
						public void onSuccess(BaseResponse response) {
							ToastUtil.show(getActivity(), response.getMsg());
						}
					});
				}
			});
			long now = System.currentTimeMillis();
			// More than 2 seconds must remain for the countdown to resume. For example, a deadline
			// of T + 120000 read at T + 30000 gives a 90000 ms timer, while under 2 seconds left
			// simply enables the button.
			if (lastCaptchaTime > now + 2000) {
				disableCaptchaButton();
				// Any earlier timer of this instance is cancelled, so only one timer drives the
				// button.
				if(countDownTimer != null){
					countDownTimer.cancel();
				}
				countDownTimer = new CaptchaCountDownTimer(lastCaptchaTime - now, 1000, captchaButton);
				countDownTimer.start();
			} else {
				enableCaptchaButton();
			}

			nextButton = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
			loadingView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_change_phone_next_bar_view"));

			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String captcha = captchaInput.getEditableText().toString();
					if (TextUtils.isEmpty(captcha)) {
						ToastUtil.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint")));
						return;
					}

					// The loading view replaces the next button until either callback swaps them
					// back.
					loadingView.setVisibility(View.VISIBLE);
					nextButton.setVisibility(View.GONE);
					MumuApi.getInstance().verifyCaptcha(ConfigManager.getInstance().getPhoneNumber(), captcha, new HttpCallback<TicketResponse>(getActivity()) {
						@Override
						public void onError(int errorCode, String errorMsg) {
							loadingView.setVisibility(View.GONE);
							nextButton.setVisibility(View.VISIBLE);
							ToastUtil.show(getActivity(), errorMsg);
						}

						@Override
						public void onSuccess(TicketResponse response) {
							// The input is emptied before navigating, so the cached view holds no
							// old code.
							captchaInput.setText("");
							loadingView.setVisibility(View.GONE);
							nextButton.setVisibility(View.VISIBLE);
							activity.showFragment(TicketHelper.build(response.ticket), true);
						}
					});
				}
			});
		}else {
			// On the reuse path the cached view is only detached from its old parent. The button
			// and timer set-up above does not run again: the timer has kept counting on this view.
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if (parent != null){
				parent.endViewTransition(rootView);
				parent.removeView(rootView);
			}
		}
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the timer stops here. lastCaptchaTime keeps the deadline for the next instance.
		if (countDownTimer != null){
			countDownTimer.cancel();
		}
	}
}
