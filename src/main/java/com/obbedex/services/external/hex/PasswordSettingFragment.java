/*
 * Builds the user-center screen for setting a password and submits the new password with the
 * current session token. The title bar's back and close buttons hand control to the hosting
 * screen. The submit button checks the field, swaps itself for a loading indicator and calls
 * the password API. On success the screen goes back; on failure the button comes back and the
 * server message is shown. The password input and its clear and show-password icons are wired
 * through the base class's setupPasswordInput.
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
import android.widget.ImageView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class PasswordSettingFragment extends BaseFragment {
    private EditText passwordInput;
    private Button submitButton;
    private LoadingView loadingView;

    /**
     * Takes no arguments; the fragment reads what it needs from its layout and from the shared
     * config when the button is clicked.
     */
    public static PasswordSettingFragment newInstance() {
        return new PasswordSettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_password_setting"), container, false);

        TitleBarView titleView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        });

        // The third argument is the title text shown in the bar, taken from string resources.
        titleView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        }, this.getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_pw_title")));

        submitButton = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_password_setting_button"));
        loadingView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_password_setting_bar_view"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordInput is assigned further down in onCreateView, but this listener runs
                // only on a click, after onCreateView has returned, so the field is set by then.
                final String password = passwordInput.getText().toString();
                // An empty field shows a toast and sends no request; text made only of spaces is
                // not empty and is sent as it is.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null")));
                    return;
                }

                // Hiding the button while the request runs prevents a second submit; only the
                // failure path shows it again.
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
                MumuApi.getInstance().setPassword(ConfigManager.getInstance().getToken(), password, new HttpCallback<BaseResponse>(getActivity()) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        ToastUtil.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_set_pw_success")));
                        // The loading view is not reset here because the screen is left right
                        // away.
                        activity.goBack();
                    }

                    @Override
                    public void onFailure(int error, String message) {
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        // The server message is shown unchanged, so the toast is blank if the
                        // failure carries no text.
                        ToastUtil.show(getActivity(), message);
                    }
                });
            }
        });
        passwordInput = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_password_setting"));
        ImageView passwordClean = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_password_setting_clean"));
        ImageView passwordShowPwd = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_password_setting_show_pwd"));
        setupPasswordInput(passwordInput, passwordClean, passwordShowPwd);
        return view;
    }
}
