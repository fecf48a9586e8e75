/*
 * create puts the channel and a coupon flag into the arguments, and onCreateView reads them back,
 * so the page must be built through create. onCreateView sends the order's token, the pay method
 * and maybe a coupon id to startPay; on success it shows the price and hands the order to the pay
 * plug-in. The plug-in answers either with QR content, which show draws and then starts polling,
 * or with anything else, which leads to the failed page. Polling is one Runnable on a main-thread
 * handler; query cancels it before each request and each answer posts at most one new one, so only
 * one chain runs. The token and order id come from activity.orderState, so its order detail must
 * be set before this page opens.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.external.MPayBridge;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.ToastUtil;

import java.math.BigDecimal;

/**
 * The QR-code page of a payment: the server says what to charge, the pay plug-in gives the
 * provider's code, which is shown (a tap enlarges it) for the payer to scan. The server is asked
 * every few seconds whether the order is paid, and at once when the payer says it is done; an
 * order not paid then shows the failed page. Back returns to the checkout, closing cancels.
 */
public class PayParamFactory extends BaseFragment implements BackPressListener {
    /**
     * This is the gap in milliseconds between automatic order checks. They start only once a code
     * is on screen.
     */
    private static final long POLL_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so that removeCallbacks(poll) cancels exactly the
     * scheduled check. false marks the check as automatic.
     */
    private final Runnable poll = () -> query(false);
    private PayChannelMapper.PayChannel channel;
    private ImageView qrImage;
    /**
     * The enlarged-code dialog is kept only so onDestroyView can dismiss it; its dismiss callback
     * sets this field back to null.
     */
    private QrImageDialog dialog;

    /** payMode and payType decide whether the chosen coupon goes with the order (mode 0, a game purchase). */
    public static PayParamFactory create(PayChannelMapper.PayChannel channel, int payMode, int payType) {
        PayParamFactory page = new PayParamFactory();
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        // For example, payMode 0 with payType 1 gives true, payMode 0 with payType 2 gives false,
        // and payMode 1 gives false whatever the type.
        args.putBoolean("coupon", payMode == 0 && payType != 2);
        page.setArguments(args);
        return page;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_qr_pay"), container, false);
        // getArguments() is non-null only for a page made by create.
        channel = (PayChannelMapper.PayChannel) getArguments().getSerializable("channel");
        NewTitleBarView titleBar = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBar.hideNotice();
        // Closing reports CANCELED instead of opening a result page.
        titleBar.setCloseBtnClickListener(v -> activity.setPayResult(PayChannelMapper.PayResult.CANCELED));
        ((TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_qr_pay_title"))).setText(channel.getTitleId());
        final TextView price = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_qr_pay_price"));
        qrImage = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_qr_pay_image"));
        // The done button runs a manual check, so an unpaid answer leads to the failed page.
        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_qr_pay_done")).setOnClickListener(v -> query(true));
        // The same method name goes both to the server in startPay and to the plug-in in pay.
        final String method = PayChannelMapper.toPayMethod(channel).name();
        // Even when the flag is set, the checkout may hold no coupon; then null is sent as the
        // coupon id.
        CouponOrderResult.CouponInfo coupon = getArguments().getBoolean("coupon") ? activity.orderState.getCouponInfo() : null;
        MumuApi.getInstance().startPay(activity.orderState.getOrderDetail().token, method, coupon != null ? coupon.getCouponId() : null,
                new HttpCallback<ServerParams>(activity) {
                    @Override
                    public void onSuccess(ServerParams server) {
                        // The page may have left while the request was running, and getString
                        // needs an attached fragment.
                        if (!isAdded()) return;
                        // amount is in fen: BigDecimal.valueOf(1990, 2) shows as "19.90".
                        price.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final"),
                                BigDecimal.valueOf(server.amount, 2).toPlainString()));
                        SdkManager.get("UniMatrixSDK").init(activity, null);
                        MPayBridge.getInstance().getImpl().pay(activity, method,
                                PluginImpl.order(server.orderId, server.amount / 100.0, "CNY", server.subject, server.notifyUrl),
                                (code, input) -> {
                                    if (!isAdded()) return;
                                    // Only RESULT_QRCODE carries code content; any other code
                                    // counts as a failure, with input as its message.
                                    if (code == PluginImpl.RESULT_QRCODE) {
                                        show(input);
                                    } else {
                                        result(false, input);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (isAdded()) result(false, msg);
                    }
                });
        return view;
    }

    private void show(String code) {
        // 200 dp converted to pixels, so a density of 2.0 gives a 400 × 400 image.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        final Bitmap qr;
        try {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels are stored row by row: with size 400, point x 3, y 2 lands at index
                    // 803. A set module is drawn black.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            qr = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            result(false, e.getMessage());
            return;
        }
        qrImage.setImageBitmap(qr);
        qrImage.setOnClickListener(v -> {
            // Each tap creates a new dialog.
            dialog = new QrImageDialog(activity, qr, d -> dialog = null);
            dialog.show();
        });
        // The first automatic check is scheduled only once the code is visible.
        handler.postDelayed(poll, POLL_MS);
    }

    /** Asks the server about the order; asked: the payer says it is paid, so an unpaid order fails. */
    private void query(final boolean asked) {
        // The pending check is cancelled so a manual check and an automatic one never run side by
        // side.
        handler.removeCallbacks(poll);
        MumuApi.getInstance().fetchOrder(activity.orderState.getOrderDetail().orderId, new HttpCallback<PayOrderResponse>(activity) {
            @Override
            public void onSuccess(PayOrderResponse answer) {
                if (!isAdded()) return;
                // Status 1 means paid. Any other status ends a manual check with the failed page
                // and schedules the next automatic one.
                if (answer.data.status == 1) {
                    result(true, null);
                } else if (asked) {
                    result(false, getString(ResourceHelper.getResId("string", "mumu_sdk_pay_qr_not_paid")));
                } else {
                    handler.postDelayed(poll, POLL_MS);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isAdded()) return;
                if (asked) {
                    // A failed request only shows a toast, even on a manual check, and polling
                    // goes on.
                    ToastUtil.show(activity, msg);
                }
                handler.postDelayed(poll, POLL_MS);
            }
        });
    }

    /** The result page takes this page's place, so that paying again starts from the checkout. */
    private void result(boolean paid, String msg) {
        // The pay state is set before the result page is shown.
        activity.setPayState(paid ? PayChannelMapper.PayState.SUCCESS : PayChannelMapper.PayState.FAILED);
        activity.showFragment(PayResultFactory.create(channel, paid ? PayChannelMapper.PayResult.SUCCESS
                : PayChannelMapper.PayResult.FAILED, msg), false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Responses already in flight are dropped by their isAdded checks.
        handler.removeCallbacks(poll);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks back as handled; goBack takes the payer to the checkout.
        activity.goBack();
        return true;
    }
}
