/*
 * Sets or changes the login password ("type" argument "type_update_psw_by_wechat") or the pay
 * password ("type_update_pay_psw_wechat", six digits) once the player has passed the WeChat
 * verification: the new password twice, sent with the verification's "ticket". The title is the
 * "center_title_id" argument; done, the page goes back to the account page.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class ModifyPswFragment extends BaseFragment2 {
    /**
     * Both fields are filled in onCreateView and read only by submit, so submit depends on the
     * view having been built first.
     */
    private EditText passwordInput, confirmInput;
    private MuMuLoadingButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Any other "type" value, or none at all, is treated as the login password, so pay is
        // false.
        final boolean pay = "type_update_pay_psw_wechat".equals(getArguments().getString("type"));
        setupView(view, -1);
        setLayoutMode(2);
        initListeners();
        initInputLayout();
        setTitleText(ResourceHelper.getResId("string", pay ? "mumu_sdk_modify_pay_psw_title" : "mumu_sdk_modify_psw_title"));
        setHintText(-1);
        ((TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view")))
                .setCloseListener(v -> activity.finish());
        // Both rows use the same input mode, so the confirmation field takes digits exactly when
        // the new-password field does.
        passwordInput = input(view, "mumu_sdk_edittext_layout_1", pay, pay ? "mumu_sdk_modify_pay_psw_new" : "mumu_sdk_modify_psw_new");
        confirmInput = input(view, "mumu_sdk_edittext_layout_2", pay, "mumu_sdk_modify_psw_again");
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_option")).setVisibility(View.GONE);
        submitButton = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        submitButton.setText(ResourceHelper.getResId("string", "mumu_sdk_modify_psw_confirm"));
        submitButton.setOnClickListener(v -> submit(pay));
        return view;
    }

    /**
     * Switches the row to numeric password entry for the pay password and plain password entry
     * otherwise, then sets the hint. It returns the row's inner EditText so submit can read what
     * was typed.
     */
    private static EditText input(View view, String row, boolean pay, String hint) {
        MuMuEditTextLayout layout = view.findViewById(ResourceHelper.getResId("id", row));
        if (pay) {
            layout.setPasswordNumericMode();
        } else {
            layout.setPasswordInputMode();
        }
        layout.getEditText().setHint(ResourceHelper.getResId("string", hint));
        return layout.getEditText();
    }

    /**
     * Checks run in order: empty first, then mismatch. Only when both pass is the button locked
     * and the request sent. For example, "123456" against "123465" shows the inconsistency toast
     * and sends nothing.
     */
    private void submit(boolean pay) {
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null")));
            return;
        }
        if (!password.equals(confirmInput.getText().toString())) {
            ToastUtil.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_inconsistent_password_input")));
            return;
        }
        submitButton.startLoading();
        // The ticket from the WeChat verification goes with the request. MumuApi posts to the
        // pay-password path when pay is true and to the login-password path otherwise.
        MumuApi.getInstance().modifyPassword(pay, getArguments().getString(KEY_TICKET), password, new HttpCallback<BaseResponse>(activity) {
            @Override
            public void onSuccess(BaseResponse answer) {
                ToastUtil.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_set_pw_success")));
                // On success the button is never unlocked, because the page is left for the
                // account page.
                activity.popToFragment(AccountManageFragment.TAG);
            }

            @Override
            public void onError(int code, String msg) {
                // Unlocks the button so the player can correct the input and submit again.
                submitButton.stopLoading();
                ToastUtil.show(getActivity(), msg);
            }
        });
    }
}
