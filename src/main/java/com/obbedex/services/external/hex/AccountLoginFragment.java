/*
 * Account login page, the first page once this device has logged in: an account (phone or ID,
 * with the saved ones in its drop-down) and its password. Its options lead to the SMS login and
 * the other ways to log in; after a second wrong password, so does "forgot password" (SMS login). Back and close leave the login unless it is forced.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.login.WechatAuthHelper;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;

public class AccountLoginFragment extends LoginPageView implements BackPressListener {
    private MuMuLoginInputLayout inputLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page inflates the mumu_sdk_sms_login layout; the input layout found in it is what is
        // set up here for an account and password.
        View root = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_sms_login"), container, false);
        setUpTitleBar(root, "mumu_sdk_sign_in_with_account", ResourceHelper.getResId("drawable", "mumu_sdk_logo2"), false);
        inputLayout = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_input_layout"));
        inputLayout.setLoginPageView(this);
        // A forgotten password: the SMS login with the account filled in.
        inputLayout.setPswCodeType(new MuMuLoginInputLayout.ForgetPasswordListener() {
            @Override
            public void onForgetPassword(String account) {
                LoginSmsFragment page = new LoginSmsFragment();
                Bundle args = new Bundle();
                args.putString(KEY_ACCOUNT, account);
                page.setArguments(args);
                // Shown with addToBackStack false, BaseActivity pops this page's entry first, so
                // back from the SMS page does not come back here.
                activity.showFragment(page, false);
                trackClick("忘记密码");
            }
        });
        inputLayout.setLoginOptions(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_phone"),
                ResourceHelper.getResId("string", "mumu_sdk_share_login_other_tip"),
                new MuMuSdkLoginOptionTv.OptionClickListener() {
                    @Override
                    public void onOptionClick() {
                        open(new LoginSmsFragment(), false);
                        trackClick("手机号登录");
                    }
                },
                new MuMuSdkLoginOptionTv.OptionClickListener() {
                    @Override
                    public void onOptionClick() {
                        // The other ways are added over this page, which stays hidden with what
                        // was typed, so back returns to it; the SMS option instead takes this
                        // page's place.
                        open(new OtherLoginFragment(), true);
                        trackClick("其他登录方式");
                    }
                });
        return root;
    }

    /** The SMS page takes this page's place; the other ways come over it. */
    private void open(LoginPageView page, boolean over) {
        Bundle args = new Bundle();
        // The next page gets this page's login type in its arguments, so it is set before the page
        // is shown.
        args.putInt(KEY_LOGIN_TYPE, getLoginType());
        page.setArguments(args);
        if (over) {
            activity.addFragment(page);
        } else {
            activity.showFragment(page, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attached here and detached in onDestroyView, so the input layout holds the page only
        // while the page's views exist.
        inputLayout.attachLoginPage(this);
        loadInitialData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        inputLayout.detachLoginPage();
    }

    @Override
    public void startLogin(final String account, final String password, final boolean viaDialog) {
        final FragmentActivity act = activity;
        // The password request is sent only after WechatAuthHelper.authorize succeeds; a failure
        // there goes to onLoginError just as a refused login does.
        WechatAuthHelper.authorize(act, new WechatAuthHelper.WechatAuthCallback() {
            @Override
            public void onSuccess(String deviceId) {
                MumuApi.getInstance().loginWithPassword(account, password, new HttpCallback<LoginResponse>(act) {
                    /** As LoginFragment: a web check that can be closed comes before the session is kept. */
                    @Override
                    protected String processResult(LoginResponse result) {
                        // With a cancelable result, verifyPage's answer is returned here and
                        // processLogin waits for onSuccess; otherwise processLogin runs here with
                        // an empty string.
                        return result.cancelable
                                ? WechatAuthHelper.verifyPage(act, result)
                                : WechatAuthHelper.processLogin(act, "", result);
                    }

                    @Override
                    public void onSuccess(LoginResponse result) {
                        if (result.cancelable) {
                            WechatAuthHelper.processLogin(act, "", result);
                        }
                        // Both the server's answer and the account exactly as typed are saved,
                        // before the success event and finishLogin.
                        AccountUtils.saveAccount(result);
                        saveAccount(account);
                        EventTracker.trackAccountEvent(result.gameUid, "login_success_password");
                        finishLogin(viaDialog);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        onLoginError(code, msg, viaDialog);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                onLoginError(code, msg, viaDialog);
            }
        });
    }

    @Override
    public void onLoginError(int code, String msg, boolean viaDialog) {
        super.onLoginError(code, msg, viaDialog);
        // After the base handling, the message is also shown in the input layout, under the
        // fields.
        inputLayout.showError(msg);
    }

    @Override
    public boolean onBackPressed() {
        // When login is forced, back does nothing here; otherwise the history provider's onDismiss
        // runs, which in LaunchActivity finishes the screen.
        if (!LoginUtils.isForceLogin()) {
            getHistoryProvider().onDismiss();
        }
        // Returning true in every case means BaseActivity.onBackPressed never calls goBack for
        // this page.
        return true;
    }

    @Override
    public int getPageType() {
        // Tells the shared login code that this is the account page.
        return AccountUtils.TYPE_ACCOUNT;
    }
}
