/*
 * Shows a guide screen that prompts the user to set a password, with a title bar for back and
 * close and a button that navigates to the "fragment_tag_goods_info" fragment through
 * FragmentNavigator. The title bar is optional in the layout, so its listeners are attached only
 * when it is found.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.TitleBarView;

public class SetPasswordGuideFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_set_psw_guide_page"), container, false);
        TitleBarView titleBarView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        // The layout may lack a title bar. In that case neither back nor close is wired, and only
        // the set button works.
        if(titleBarView != null) {
            titleBarView.showBackTitle(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back delegates to the activity's own back handling instead of navigating
                    // directly.
                    activity.onBackPressed();
                }
            }, getString(ResourceHelper.getResId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content")));
            titleBarView.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once activity.interceptClose() is true, close does nothing. Otherwise it
                    // finishes the host.
                    if (activity.interceptClose()) {
                        return;
                    }
                    activity.finish();
                }
            });
        }

        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_psw_set_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The set-password button moves the host to the goods info fragment tag, passing
                // false as the navigator's flag.
                FragmentNavigator.navigateTo(SetPasswordGuideFragment.this.activity, "fragment_tag_goods_info", false);
            }
        });
        return view;
    }

    /**
     * Creates the fragment with no arguments, since it needs none.
     */
    public static SetPasswordGuideFragment newInstance() {
        return new SetPasswordGuideFragment();
    }
}
