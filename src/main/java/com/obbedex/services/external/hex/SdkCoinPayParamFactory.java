package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.ToastUtil;

import java.math.BigDecimal;

/**
 * The SDK-coin payment page: the price, what the coins pay of it and, when they are too few, what
 * is left. Confirming has the server take the coins: a price they cover is paid; otherwise they
 * are put in and the checkout pays the rest with its pay method (mixed payment).
 */
public class SdkCoinPayParamFactory extends BaseFragment {

    /** Amounts in fen; state 1 the coins cover the price, 2 they don't. The goods' kind is not shown. */
    public static SdkCoinPayParamFactory create(int priceFen, int coinBalance, int goodsType, int state) {
        SdkCoinPayParamFactory page = new SdkCoinPayParamFactory();
        Bundle args = new Bundle();
        args.putInt("price", priceFen);
        args.putInt("deduct", state == 1 ? priceFen : coinBalance);
        page.setArguments(args);
        return page;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_coin_pay"), container, false);
        int price = getArguments().getInt("price");
        int deduct = getArguments().getInt("deduct");
        NewTitleBarView titleBar = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBar.hideNotice();
        titleBar.setCloseBtnClickListener(v -> activity.setPayResult(PayChannelMapper.PayResult.CANCELED));
        text(view, "mumu_sdk_coin_pay_price", "mumu_sdk_pay_price_final", price);
        text(view, "mumu_sdk_coin_pay_deduct", "mumu_sdk_coin_pay_deduct", deduct);
        text(view, "mumu_sdk_coin_pay_rest", "mumu_sdk_coin_pay_rest", price - deduct).setVisibility(price > deduct ? View.VISIBLE : View.GONE);
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_pay_btn")).setOnClickListener(v -> pay());
        return view;
    }

    private TextView text(View view, String id, String format, int fen) {
        TextView text = view.findViewById(ResourceHelper.getResId("id", id));
        text.setText(getString(ResourceHelper.getResId("string", format), BigDecimal.valueOf(fen, 2).toPlainString()));
        return text;
    }

    private void pay() {
        MumuApi.getInstance().payWithCoins(activity.orderState.getOrderDetail().token, new HttpCallback<CoinPayResponse>(activity) {
            @Override
            public void onSuccess(CoinPayResponse answer) {
                if (!isAdded()) return;
                if (answer.cashPrice == 0) {
                    activity.setPayState(PayChannelMapper.PayState.SUCCESS);
                    activity.showFragment(PayResultFactory.create(PayChannelMapper.PayChannel.SDK_COIN,
                            PayChannelMapper.PayResult.SUCCESS, answer.msg), false);
                } else {
                    activity.orderState.setMixPayInfo(new PayOrderState.MixPayInfo(answer.coinDeduct));
                    activity.goBack();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isAdded()) ToastUtil.show(activity, msg);
            }
        });
    }
}
