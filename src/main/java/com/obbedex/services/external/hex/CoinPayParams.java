/*
 * Lets the player buy coins for an amount they type. Each edit to the amount field recomputes the
 * coin count shown, as yuan times the rate, and enables the pay button only above zero. A tap on
 * pay creates the order on the server and, once it is made, opens the checkout with what the
 * server returned. The rate and the choice id come only from the arguments set by newInstance, so
 * the page must be made through it.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastUtil;

/**
 * Buying coins for an amount of the player's own: whole yuan typed in, the coins they give at the
 * wallet's rate shown, and the order (under the custom choice id) paid through the checkout as a
 * coin purchase (payType 2).
 */
public class CoinPayParams extends BaseFragment {

    /**
     * The rate and the custom choice id are the ones the wallet's CoinChoicesResponse data gives.
     */
    public static CoinPayParams newInstance(int rate, int customChoiceId) {
        Bundle args = new Bundle();
        args.putInt("rate", rate);
        args.putInt("choice_id", customChoiceId);
        CoinPayParams fragment = new CoinPayParams();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_coin_custom_pay"), container, false);
        TitleBarView titleBar = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.setCloseListener(v -> activity.finish());
        titleBar.showBackTitle(v -> activity.goBack(), getString(ResourceHelper.getResId("string", "mumu_sdk_wallet_coin_custom")));
        final int rate = getArguments().getInt("rate");
        final EditText amount = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_custom_amount"));
        final TextView coins = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_custom_coins"));
        final View pay = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_custom_pay"));
        amount.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, typing 12 at a rate of 10 shows 120 coins, and an empty field shows
                // 0.
                coins.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_wallet_custom_coins"), yuan(s) * rate));
                pay.setEnabled(yuan(s) > 0);
            }
        });
        pay.setOnClickListener(v -> order(yuan(amount.getText()), rate));
        return view;
    }

    /** The amount typed, in yuan; the field takes at most five digits. */
    private static int yuan(CharSequence text) {
        // An empty field counts as 0, so clearing it disables pay.
        return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text.toString());
    }

    private void order(int yuan, int rate) {
        // The server gets both the yuan and the coins, e.g. 12 and 120 at a rate of 10.
        MumuApi.getInstance().createCoinOrder(yuan, yuan * rate, getArguments().getInt("choice_id"), new HttpCallback<CoinOrderResponse>(activity) {
            @Override
            public void onFailure(int code, String message) {
                // The page stays open after the toast, so the player can try again.
                ToastUtil.show(message);
            }

            @Override
            public void onSuccess(CoinOrderResponse order) {
                // The order id, product, price and notify URL go to the checkout as the server
                // returned them.
                LaunchActivity.launchPay(activity, order.data.orderId, order.data.productId, order.data.productName,
                        order.data.productPrice, order.data.notify_url, null, "", "", 2);
            }
        });
    }
}
