/*
 * A forgotten password, from the classic login page: the account's mobile and the SMS code sent to
 * it, then the new password twice. The server's ticket for the passed code carries the first step
 * to the second; the page then returns to the login page. The title is the "title" argument.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

/**
 * One button drives both steps, and which step runs depends on ticket alone; the two input fields
 * are reused, first for the mobile and the code, then for the password twice.
 */
public class SetPasswordWithSmsFragment extends BaseFragment implements BackPressListener {
    private MuMuEditTextLayout firstLayout, secondLayout;
    private EditText firstInput, secondInput;
    private MuMuLoadingButton button;
    /** The server's ticket once the SMS code has passed; null while on the first step. */
    private String ticket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_sign_up_quickly"), container, false);
        TitleBarView titleBar = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        // The title argument is read as a string resource id; the back arrow leaves the page on
        // either step.
        titleBar.showBackTitle(v -> activity.goBack(), getString(getArguments().getInt("title")));
        // Closing reports the login as cancelled before ending the activity.
        titleBar.setCloseListener(v -> {
            activity.notifyCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
            activity.finish();
        });
        // The layout is the quick sign-up one, so its link to the sign-up page is hidden here.
        root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_jump_to_sign_up_page")).setVisibility(View.GONE);
        firstLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
        secondLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        firstInput = firstLayout.getEditText();
        secondInput = secondLayout.getEditText();
        firstLayout.setPhoneInputMode();
        firstInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_user_center_input_phone"));
        // Phone mode for the mobile, SMS mode for the code; the captcha button below is bound to
        // the mobile field with the "psw_forget" key.
        secondLayout.setSmsInputMode();
        secondInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
        ((MuMuCaptchaButton) secondLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn")))
                .bindAccountInput(firstInput, "psw_forget");
        button = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        button.setText(ResourceHelper.getResId("string", "mumu_sdk_captcha_next"));
        button.setOnClickListener(v -> {
            if (ticket == null) {
                checkCode();
            } else {
                setPassword();
            }
        });
        return root;
    }

    private void checkCode() {
        String mobile = firstInput.getText().toString();
        String code = secondInput.getText().toString();
        // Checks run mobile first, then code, and stop at the first empty field with that field's
        // own toast; no request is sent.
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_user_center_input_phone"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_login_error_captcha_null"));
            return;
        }
        // Each callback stops the loading state, on success and on error alike.
        button.startLoading();
        MumuApi.getInstance().fetchForgetTicket(mobile, code, new HttpCallback<TicketResponse>(activity) {
            @Override
            public void onSuccess(TicketResponse response) {
                button.stopLoading();
                // Setting ticket moves the next click to setPassword; on error it stays null, so
                // the next click sends the code again.
                ticket = response.ticket;
                showPasswordStep();
            }

            @Override
            public void onError(int code, String msg) {
                button.stopLoading();
                ToastUtil.show(msg);
            }
        });
    }

    /** The second step: both fields take the new password. */
    private void showPasswordStep() {
        // Both fields are emptied before switching to password mode, so the mobile and the code do
        // not carry over as password text.
        for (MuMuEditTextLayout layout : new MuMuEditTextLayout[]{firstLayout, secondLayout}) {
            layout.getEditText().setText("");
            layout.setPasswordInputMode();
        }
        firstInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_new_password_hint"));
        secondInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_input_pw_again"));
        button.setText(ResourceHelper.getResId("string", "mumu_sdk_confirm_password"));
    }

    private void setPassword() {
        String password = firstInput.getText().toString();
        // An empty first field stops here; otherwise both fields must match exactly, e.g. "abc123"
        // and "abc12" give the mismatch toast and no request.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null"));
            return;
        }
        if (!password.equals(secondInput.getText().toString())) {
            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_user_center_inconsistent_password_input"));
            return;
        }
        button.startLoading();
        // The reset sends the ticket from the code step along with the new password.
        MumuApi.getInstance().resetPassword(ticket, password, new HttpCallback<BaseResponse>(activity) {
            @Override
            public void onSuccess(BaseResponse response) {
                button.stopLoading();
                // Shows the server's message before leaving the page.
                ToastUtil.show(response.getMsg());
                activity.goBack();
            }

            @Override
            public void onError(int code, String msg) {
                button.stopLoading();
                ToastUtil.show(msg);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The back key leaves the page on either step rather than returning from the password step
        // to the code step.
        activity.goBack();
        return true;
    }
}
