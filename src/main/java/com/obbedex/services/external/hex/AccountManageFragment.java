/*
 * The account page of the user centre (shown under the tag "AccountManageFragment", the page the
 * phone and password pages go back to): the user id, the bound phone and whether the login and pay
 * passwords are set, as the server tells them each time the page is shown, with the way to change
 * each. Changing a bound phone starts with an SMS code to it; binding a first phone and changing a
 * password start with the WeChat verification; a first login password is set at once.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

public class AccountManageFragment extends BaseFragment {
    public static final String TAG = "AccountManageFragment";

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_account_manage"), container, false);
        TitleBarView titleBar = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBar.showBackTitle(v -> activity.onBackPressed(), getString(ResourceHelper.getResId("string", "mumu_sdk_account_title")));
        titleBar.setCloseListener(v -> activity.finish());
        // The rest of the user centre is its web page.
        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_account_more"))
                .setOnClickListener(v -> activity.showFragment(H5Fragment.newInstance(AccountUtils.getUserCenterUrl())));
        // The wallet's own screen: the whole wallet, its coin or coupon tab, or the gift codes.
        for (String page : new String[]{"wallet", "coin_recharge", "coupon", "gift"}) {
            rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_account_" + page))
                    .setOnClickListener(v -> LaunchActivity.launchWallet(activity, page));
        }
        MumuApi.getInstance().fetchUserInfo(1, new HttpCallback<UserInfoResponse>(activity) {
            @Override
            public void onSuccess(UserInfoResponse info) {
                ConfigManager.getInstance().savePayInfo(UserPayInfo.convert(info));
                UserSession session = ConfigManager.getInstance().getCurrentSession();
                session.setUsername(info.getNickName());
                session.setMobile(info.mobile);
                session.setBindMobile(info.isBindMobile());
                ConfigManager.getInstance().persistSession(session);
                if (rootView != null) {
                    show(session, info);
                }
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(activity, msg);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    private void show(UserSession session, UserInfoResponse info) {
        text("mumu_sdk_account_uid", "mumu_sdk_account_uid", String.valueOf(session.getUid()));
        boolean bound = !TextUtils.isEmpty(info.mobile);
        text("mumu_sdk_account_mobile", "mumu_sdk_account_mobile", bound ? info.mobile : string("mumu_sdk_account_unbound"));
        text("mumu_sdk_account_psw", "mumu_sdk_account_psw", string(info.setPsw ? "mumu_sdk_account_is_set" : "mumu_sdk_account_unset"));
        text("mumu_sdk_account_pay_psw", "mumu_sdk_account_pay_psw", string(info.setPayPsw ? "mumu_sdk_account_is_set" : "mumu_sdk_account_unset"));
        action("mumu_sdk_account_mobile_btn", bound ? "mumu_sdk_account_change" : "mumu_sdk_user_center_bind",
                bound ? ChangePhoneCaptchaFragment.newInstance() : verify("mobi_bind"));
        action("mumu_sdk_account_psw_btn", info.setPsw ? "mumu_sdk_account_modify" : "mumu_sdk_account_set",
                info.setPsw ? verify("psw_change") : PasswordSettingFragment.newInstance());
        action("mumu_sdk_account_pay_psw_btn", info.setPayPsw ? "mumu_sdk_account_modify" : "mumu_sdk_account_set", verify("pay_psw_change"));
    }

    /** The WeChat verification of the kind given, which leads on to the page for it. */
    private static Fragment verify(String type) {
        Bundle args = new Bundle();
        args.putInt("from", 3);
        args.putString("verify_type", type);
        Fragment fragment = new WechatLoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String string(String name) {
        return getString(ResourceHelper.getResId("string", name));
    }

    private void text(String id, String format, String value) {
        ((TextView) rootView.findViewById(ResourceHelper.getResId("id", id))).setText(getString(ResourceHelper.getResId("string", format), value));
    }

    private void action(String id, String label, final Fragment page) {
        TextView button = rootView.findViewById(ResourceHelper.getResId("id", id));
        button.setText(ResourceHelper.getResId("string", label));
        button.setOnClickListener(v -> activity.showFragment(page, true, null));
    }
}
