/*
 * Share login: the accounts that logged in on this device, as the server keeps them. Choosing one
 * opens the classic login page on its password tab with that account's id; × takes it off the
 * list. "Other ways to log in" opens the classic page with all its ways, or returns to it when
 * that page opened this one ({@link #KEY_FROM} 1).
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.login.LoginFragment;
import com.obbedex.services.login.optimize.view.ShareListAdapter;
import com.obbedex.services.login.optimize.view.ShareLoginItemView;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuVerticalScrollBar;
import com.obbedex.services.view.ToastUtil;

public class ShareLoginFragment extends LoginPageView implements BackPressListener {
    private ShareListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_share_login"), container, false);
        setUpTitleBar(root, "mumu_sdk_share_login_title", -1, true);

        MuMuVerticalScrollBar scrollBar = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_share_login_scroll_bar"));
        MuMuListView listView = new MuMuListView(getContext());
        listView.setDivider(null);
        ((FrameLayout) root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_share_login_list")))
                .addView(listView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollBar.createThumb(DimenUtil.dpToPx(8), DimenUtil.dpToPx(60));
        scrollBar.setListView(listView);
        adapter = new ShareListAdapter(scrollBar, new ShareLoginItemView.OnItemClickListener() {
            @Override
            public void onItemClick(ShareLoginAccount account) {
                openLoginPage(String.valueOf(account.getId()));
            }
        }, new ShareLoginItemView.OnItemRemoveListener() {
            @Override
            public void onItemRemove(final ShareLoginAccount account) {
                MumuApi.getInstance().removeShareAccount(account.getId(), new HttpCallback<BaseResponse>(activity) {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        adapter.removeItem((ShareLoginInfo) account);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.show(msg);
                    }
                });
            }
        });
        listView.setAdapter(adapter);
        MumuApi.getInstance().fetchShareAccounts(new HttpCallback<ShareListResponse>(activity) {
            @Override
            public void onSuccess(ShareListResponse response) {
                adapter.setItems(response.accounts);
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.show(msg);
            }
        });

        ViewUtil.setOnClick(root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_share_login_other")), new ViewUtil.ViewClickCallback() {
            @Override
            public void onClick() {
                if (getArguments() != null && getArguments().getInt(KEY_FROM) == 1) {
                    activity.goBack();
                } else {
                    openLoginPage("");
                }
            }
        });
        return root;
    }

    /** The classic login page as opened from here (from 2), on the account's password tab when one is given. */
    private void openLoginPage(String account) {
        Bundle args = new Bundle();
        args.putInt("from", 2);
        args.putString("extra_shared_page_account", account);
        LoginFragment page = new LoginFragment();
        page.setArguments(args);
        activity.showFragment(page, true, "SignInUpFragment");
    }

    @Override
    public boolean onBackPressed() {
        activity.goBack();
        return true;
    }
}
