/*
 * Result page that inflates its layout and hides the title bar notice. It fills the tips and
 * content from the order detail held by the hosting BaseActivity. The layout's own texts stay when
 * either value is empty or there is no order detail.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.NewTitleBarView;

public class CoinSuccessFragment extends BaseFragment implements BackPressListener {

    /**
     * No arguments are set; all data comes from the host activity.
     */
    public static CoinSuccessFragment newInstance() {
        return new CoinSuccessFragment();
    }

    @Override
    public boolean onBackPressed() {
        // Swallows back, so the page is left only through the close button.
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_fragment_recharge_sdk_coin_success_page"),
                container, false);
        NewTitleBarView titleBarView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBarView.hideNotice();
        titleBarView.setCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the root page there is nothing to pop, so the close tap is ignored.
                if (activity.isRootPage()) {
                    return;
                }
                activity.goBack();
            }
        });
        TextView tips = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_success_tips"));
        TextView content = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_result_content"));
        FragmentActivity activity = getActivity();
        // A host that is not a BaseActivity, or has no order state, leaves the default texts.
        PayOrderState payOrderState = activity instanceof BaseActivity ? ((BaseActivity) activity).orderState : null;
        if (payOrderState != null && payOrderState.getOrderDetail() != null) {
            PayOrderState.OrderDetail orderDetail = payOrderState.getOrderDetail();
            if (orderDetail != null) {
                if (!TextUtils.isEmpty(orderDetail.tips)) {
                    tips.setText(orderDetail.tips);
                }
                if (!TextUtils.isEmpty(orderDetail.content)) {
                    content.setText(orderDetail.content);
                }
            }
        }

        return view;
    }
}
