/*
 * Shows the user id of a freshly created account and offers to copy it or to sign in with it in
 * one tap. onCreateView builds the cached view once, reading a serialized login envelope, the user
 * id and a bind type from the arguments. The copy action is wired only when an envelope is
 * present, and the login button does nothing without one. The login button hands the envelope to
 * loginWithEnvelope, which runs an HttpCallback on a new thread, and both the back arrow and the
 * system back key go through returnToSignIn.
 */
package com.obbedex.services.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.hex.AccountUtils;
import com.obbedex.services.external.hex.BaseFragment;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.BackPressListener;
import com.obbedex.services.external.hex.HttpCallback;
import com.obbedex.services.external.hex.LoginEnvelope;
import com.obbedex.services.external.hex.LoginUtils;
import com.obbedex.services.external.hex.UserInfo;
import com.obbedex.services.external.hex.ConfigManager;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class UserIdFragment extends BaseFragment implements BackPressListener {

    protected View rootView;
    /**
     * -1 means no bind type was supplied and is also the default when reading the arguments; a
     * value of 4 adds the wechat success and failure events in loginWithEnvelope.
     */
    private int bindType = -1;
	private MuMuLoadingButton oneKeyLoginButton;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(getContext());
			int layoutId = ResourceHelper.getResId("layout", "mumu_sdk_user_id");
			rootView = layoutInflater.inflate(layoutId, container, false);
			TitleBarView titleBarView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
			titleBarView.showBackTitle(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    returnToSignIn();
				}
			}, getString(ResourceHelper.getResId("string", "mumu_sdk_sign_up_success")));
			titleBarView.setCloseListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					activity.notifyCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
					activity.finish();
				}
			});
			if (LoginUtils.isCompactMode()) {
				titleBarView.enableCompactMode();
			}

			TextView userIdView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_user_id"));
			// userId stays 0 when the arguments are missing, but then the envelope is null too, so
			// the id text is never set.
			int userId = 0;
			String userIdStr = null;
			LoginEnvelope envelope = null;
			Bundle bundle = getArguments();
			if (bundle != null) {
				envelope = (LoginEnvelope)bundle.getSerializable("login_envelope");
				userId = bundle.getInt("user_id");
				bindType = bundle.getInt("bind_type", -1);
			}
			if (envelope != null) {
				// With user_id 12345 the view shows the mumu_sdk_user_id_is string followed
				// directly by "12345".
				userIdStr = Integer.toString(userId);
				String userIdTip = getString(ResourceHelper.getResId("string", "mumu_sdk_user_id_is"));
				userIdView.setText(userIdTip + userIdStr);
				View copyView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_copy_view"));
				final String finalUserIdStr = userIdStr;
				copyView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View view) {
						// The clipboard service comes from the activity; the id is stored as plain
						// text under the label ID and a toast confirms the copy.
						ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("ID", finalUserIdStr);
						clipboard.setPrimaryClip(clip);
						ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_copy_user_id_success"));
					}
				});
			}
			oneKeyLoginButton = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
			oneKeyLoginButton.setText(ResourceHelper.getResId("string", "mumu_sdk_one_key_login"));
			// A final copy of the envelope is captured for the click handler; when it is null the
			// button click is a no-op.
			final LoginEnvelope finalEnvelope = envelope;
			oneKeyLoginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (finalEnvelope != null) {
						loginWithEnvelope(finalEnvelope);
					}
				}
			});
		} else {
			// Reusing the cached view: detach it from its previous parent first.
			ViewGroup parent = (ViewGroup)rootView.getParent();
			if (parent != null) {
				parent.endViewTransition(rootView);
				parent.removeView(rootView);
			}

		}
		return rootView;
	}

	// The login request is started from a background thread.
	private void loginWithEnvelope(final LoginEnvelope envelope) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// handleLogin runs twice. The first call is in processResult with the passed envelope.
				// The second is in onSuccess with the response envelope, after it has been saved.
				new HttpCallback<LoginEnvelope>(UserIdFragment.this.activity) {

					@Override
					protected String processResult(LoginEnvelope data) {
						// The phone number is the session's bound mobile, or an empty string when
						// there is no session or no bound mobile; the value handleLogin returns
						// becomes processResult's result.
						UserInfo bindInfo = ConfigManager.getInstance().getCurrentSession();
						String phoneNumber = "";
						if (bindInfo != null && bindInfo.isBindMobile()) {
							phoneNumber = bindInfo.getMobile();
						}
						return WechatAuthHelper.handleLogin(UserIdFragment.this.getActivity(), phoneNumber, data);
					}

					@Override
					public void onFailure(int code, String msg) {
						// bindType 4 adds a wechat-specific failure event; the failure message is
						// toasted in every case.
						if (bindType == 4) {
							EventTracker.trackEvent("login_wechat_fail");
						}
						ToastUtil.show(UserIdFragment.this.getActivity(), msg);
					}

					@Override
					public void onSuccess(LoginEnvelope result) {
						UserInfo bindInfo = ConfigManager.getInstance().getCurrentSession();
						String phoneNumber = "";
						if (bindInfo != null && bindInfo.isBindMobile()) {
							phoneNumber = bindInfo.getMobile();
						}

						// The response is saved and the sign event is tracked with its gameUid
						// before handleLogin runs, using the phone number looked up the same way
						// as in processResult.
						AccountUtils.saveAccount(result);
						EventTracker.trackAccountEvent(result.gameUid, "login_success_sign");
						if (bindType == 4) {
							EventTracker.trackEvent("login_wechat_success");
						}
						WechatAuthHelper.handleLogin(UserIdFragment.this.activity, phoneNumber, result);
					}
				}.execute(envelope);
			}
		}.start();
	}

	private void returnToSignIn() {
		// Removes the sign-up page by tag, then pops back to the sign-in page, so leaving this
		// screen skips the sign-up step.
		activity.removeFragment("SignUpQuicklyFragment");
		activity.popToFragment("SignInUpFragment");
	}

	@Override
    public boolean onBackPressed() {
		// The system back key takes the same route as the title-bar arrow and always reports true.
		returnToSignIn();
        return true;
    }

}
