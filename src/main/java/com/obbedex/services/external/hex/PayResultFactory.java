/*
 * Builds the result page from three arguments that create packs: the channel, a paid flag and the
 * message. onCreateView reads them back, fills the title, the channel line, the message and the
 * button text, and keeps the flag in paid. onBackPressed then uses paid to choose between
 * finishing the activity and going back. The bottom button and the back key share that one path,
 * so both close the page or both retry.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.view.NewTitleBarView;

/**
 * The result page of a payment: paid or not, with the pay method and the provider's message.
 * Closing it ends the checkout, which reports what the page showed; from a payment that failed the
 * button and the back key go back to the checkout to pay again.
 */
public class PayResultFactory extends BaseFragment implements BackPressListener {
    private boolean paid;

    public static PayResultFactory create(PayChannelMapper.PayChannel channel, PayChannelMapper.PayResult result, String msg) {
        PayResultFactory page = new PayResultFactory();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        // Only SUCCESS counts as paid; any other result, such as CANCELED, gives the failed title
        // and the retry button.
        args.putBoolean("paid", result == PayChannelMapper.PayResult.SUCCESS);
        args.putString("msg", msg);
        page.setArguments(args);
        return page;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_pay_result"), container, false);
        paid = getArguments().getBoolean("paid");
        PayChannelMapper.PayChannel channel = (PayChannelMapper.PayChannel) getArguments().getSerializable("channel");
        NewTitleBarView titleBar = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBar.hideNotice();
        titleBar.setCloseBtnClickListener(v -> activity.finish());
        ((TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_result_title"))).setText(
                ResourceHelper.getResId("string", paid ? "mumu_sdk_pay_result_success" : "mumu_sdk_pay_result_failed"));
        TextView channelText = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_result_channel"));
        // A coin payment hides the channel line; every other channel shows the string its
        // getTitleId names.
        if (channel == PayChannelMapper.PayChannel.SDK_COIN) {
            channelText.setVisibility(View.GONE);
        } else {
            channelText.setText(channel.getTitleId());
        }
        ((TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_result_content"))).setText(getArguments().getString("msg"));
        TextView button = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_result_btn"));
        button.setText(ResourceHelper.getResId("string", paid ? "mumu_sdk_pay_result_done" : "mumu_sdk_pay_result_retry"));
        // Routed through onBackPressed so the button does what the back key does: done finishes,
        // retry goes back.
        button.setOnClickListener(v -> onBackPressed());
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Reads the flag set in onCreateView: a paid order ends the activity, an unpaid one
        // returns to the previous page.
        if (paid) {
            activity.finish();
        } else {
            activity.goBack();
        }
        return true;
    }
}
