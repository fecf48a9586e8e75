/*
 * Shows a payment page for one goods item: who is paying, the item name and price, a pay-mode
 * section (coupon, SDK coin or neither) and a list of pay-method views, and then starts the
 * payment. On view creation it fetches the pay methods; the reply sets the coin balance, the price
 * in fen and the coin state, fills the reused method views and picks a default method, and only
 * then is coupon info loaded, because that request needs priceFen. Coupon loading chooses a pay
 * mode and redraws prices through refreshPayUi. The pay mode and the chosen method key live in the
 * shared activity.orderState. The confirm button verifies the pay password, and doPay then opens
 * the SDK-coin flow, or sends the channel to PayDummyActivity (its result comes back through
 * onActivityResult to onPayResult) or to a QR-code fragment.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;
import com.obbedex.services.usercenter.coupon.WebDialogFragment;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.dialog.ConfirmDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Pay modes stored in orderState are 0 for coupon, 1 for SDK coin and 2 for neither, matching the
 * three radio rows; refreshPayUi cancels the payment on -1 and fails it on any other value.
 * payType 1 allows coupon and coin modes, while payType 2 hides the mode section, drops the coupon
 * from the order and, on success, goes on to the pay-password fragments.
 */
public class GoodsInfoFragment extends BaseFragment implements BackPressListener {

    // sdk 币支付模式
    private static final int SDK_COIN_MODE_ENOUGH = 1;
    // sdk 币支付模式
    private static final int SDK_COIN_MODE_NOT_ENOUGH = 2;
    // sdk 币支付模式
    private static final int SDK_COIN_MODE_NO_SDK_COIN = 3;

    /**
     * Inflated once and kept across view recreations, so views found in it and listeners bound to
     * them stay valid for the fragment's whole life.
     */
    private View rootView;
    private View goodsInfoContainer;
    private LoadingView loadingView;
    private View retryView;
    private View emptyPayMethodsView;
    private LinearLayout payMethodsContainer;
    /**
     * Owns the coupon requests and the coupon selection screen, and reaches back into this
     * fragment's fields (priceFen, payType, priceText).
     */
    private CouponHelper couponHelper = new CouponHelper();
    /**
     * Stays null until a PayMethodView is clicked (directly or through selectPayMethod); the
     * confirm button does nothing while it is null.
     */
    private PayMethod selectedChannel;
    /**
     * Read from the arguments in onCreateView, defaulting to 1; only the values 1 and 2 get
     * special handling in this class.
     */
    private int payType;
    private TextView couponText;
    private TextView totalPriceText;
    private TextView consumeNoticeText;
    /**
     * Price in yuan as passed to newInstance; shown as-is and parsed by bindPayInfo into priceFen.
     */
    private String priceText;
    /**
     * priceText times 100, truncated toward zero by intValue, so "6.5" becomes 650 and "6.505"
     * becomes 650.
     */
    private int priceFen;
    private TextView couponArrow;
    private TextView couponNotifyText;
    private TextView realPayText;
    private View couponContainer;

    private ImageView couponRadio;
    private ViewGroup nothingContainer;
    private ViewGroup coinContainer;
    private ImageView sdkCoinRadio;
    private ImageView nothingRadio;
    private TextView sdkCoinDesText;
    private TextView sdkCoinDeductText;
    private TextView chargeDesText;
    private ViewGroup payModeContainer;

    /**
     * Compared directly with priceFen and formatted with formatPrice, so it is in the same unit as
     * fen; zero until the pay-method reply arrives.
     */
    private int coinBalance;
    /**
     * True only when the pay-method reply lists an item keyed "payment_sdk_coin", whether or not
     * that item is enabled.
     */
    private boolean hasSdkCoin;
    /**
     * 0 means not computed yet; bindPayInfo sets one of the three mode constants, and
     * getSdkCoinHint returns an empty string while it is still 0.
     */
    private int sdkCoinState = 0;

    /**
     * The four keys written here are read back in onCreateView, which falls back to "" for the
     * strings and 1 for the pay type when a key is missing.
     */
    public static GoodsInfoFragment newInstance(String nickName, String title, String price, int payType) {
        GoodsInfoFragment fragment = new GoodsInfoFragment();
        Bundle b = new Bundle();
        b.putString("USER_NAME", nickName);
        b.putString("PRODUCT_NAME", title);
        b.putString("PRICE", price);
        b.putInt("PAY_TYPE", payType);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resizes the host dialog every time the view is created, before any content is shown.
        activity.setDialogSize(getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_uc_dialog_width")), getResources().getDimensionPixelOffset(ResourceHelper.getResId("dimen", "mumu_sdk_goods_info_frame_width_new_new")));
        String nickName = getArguments().getString("USER_NAME", "");
        String name = getArguments().getString("PRODUCT_NAME", "");
        priceText = getArguments().getString("PRICE", "");
        payType = getArguments().getInt("PAY_TYPE", 1);
        // The activity is told the payment is in progress and of which type each time the view is
        // built, including when the fragment comes back from the back stack.
        activity.setPayState(PayChannelMapper.PayState.PAYING);
        activity.setPayType(payType);
        if (rootView == null) {
            // The product-view report sits inside the first-inflation branch, so it is sent once
            // per fragment instance and only when a goods id is known.
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_goods_info_new_sdk_coin"), container, false);
            // 打点：商品查看
            if (activity.orderState != null && activity.orderState.getOrderDetail() != null && !TextUtils.isEmpty(activity.orderState.getOrderDetail().goodsId)) {
                HeartBeatScheduler.reportProductView(activity, activity.orderState.getOrderDetail().goodsId, name);
            }
        } else {
            // A reused rootView may still be attached to its previous container; endViewTransition
            // clears any pending disappearing animation so removeView really detaches it before it
            // is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        NewTitleBarView titleBar = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        titleBar.setCloseBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the title bar cancels at once with no confirm dialog, unlike the
                // back key in onBackPressed.
                EventTracker.trackEvent("payment_cancel");
                activity.setPayResult(PayChannelMapper.PayResult.CANCELED);
            }
        });

        // update user info
        TextView nicknameTextView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_nickname"));
        // The view found as the nickname view is filled with the user id from ConfigManager, while
        // the view found as the id view below gets the nickName argument, and only when the
        // current session has a bound mobile number.
        nicknameTextView.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_id_goods_info_page")), String.valueOf(ConfigManager.getInstance().getUserId())));

        TextView userIdTextView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_id"));
        if (ConfigManager.getInstance().getCurrentSession() != null && ConfigManager.getInstance().getCurrentSession().isBindMobile()) {
            userIdTextView.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_id_goods_info_id")), nickName));
        } else {
            userIdTextView.setVisibility(View.GONE);
        }


        TextView itemNameTextView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_item_name"));
        itemNameTextView.setText(name);

        TextView price = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_price"));
        // Shows the original price string, before any coupon or coin deduction.
        price.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_origin"), priceText));

        goodsInfoContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_goods_info_container"));
        loadingView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_loading"));
        retryView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_retry_view"));
        emptyPayMethodsView = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_empty_pay_methods_view"));

        // 支付方式
        payMethodsContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_methods_container"));

        couponText = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_coupon"));
        couponContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coupon_container"));
        couponArrow = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_coupon_arrow"));
        couponNotifyText = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_coupon_notify"));
        realPayText = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_real_pay"));

        totalPriceText = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_total_price"));
        consumeNoticeText = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_consume_notice"));

        final View.OnClickListener couponClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coupons cannot be changed while SDK-coin mode (1) is active or when payType is
                // 2, so taps are ignored there.
                if ((activity.orderState != null && activity.orderState.getPayMode() == 1) || payType == 2) {
                    return;
                }
                EventTracker.trackEvent("payment_coupon");
                couponHelper.openCouponList();
            }
        };
        couponNotifyText.setOnClickListener(couponClickListener);
        couponArrow.setOnClickListener(couponClickListener);

        final View.OnClickListener modeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The coupon radio and the coupon text both select mode 0, the coin row selects
                // mode 1 and the nothing row mode 2; the SDK-coin radio image has no listener of
                // its own and relies on its container.
                if (id == ResourceHelper.getResId("id", "mumu_sdk_pay_mode_coupon_radio") || id == ResourceHelper.getResId("id", "mumu_sdk_pay_coupon")) {
                    onPayModeSelected(0);
                } else if (id == ResourceHelper.getResId("id", "mumu_sdk_coin_container")) {
                    onPayModeSelected(1);
                } else if (id == ResourceHelper.getResId("id", "mumu_sdk_nothing_container")) {
                    onPayModeSelected(2);
                }
            }
        };

        couponRadio = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_mode_coupon_radio"));
        sdkCoinRadio = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_mode_sdk_coin_radio"));
        nothingRadio = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_mode_nothing_radio"));
        coinContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_container"));
        nothingContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_nothing_container"));
        sdkCoinDesText = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_total_sdk_coin_des"));
        sdkCoinDeductText = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_total_sdk_coin_deduct"));
        chargeDesText = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_charge_sdk_coin_des"));
        payModeContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_mode_container"));

        coinContainer.setOnClickListener(modeClickListener);
        nothingContainer.setOnClickListener(modeClickListener);
        couponRadio.setOnClickListener(modeClickListener);
        couponText.setOnClickListener(modeClickListener);
        // Retrying reruns the whole request, which puts the loading view back before the network
        // call.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPayMethods();
            }
        });

        consumeNoticeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCouponPage();
            }
        });
        // The pay-method request comes first; refreshOrderInfo then only acts in mixed-pay mode,
        // where requestPayMethods returns early, so at most one of the two does work for a given
        // order state.
        requestPayMethods();

        refreshOrderInfo();
        return rootView;
    }

    /**
     * Shows the URL from MumuApi in a web dialog on top of the payment page; the URL is logged at
     * debug level first.
     */
    private void openCouponPage() {
        String url = MumuApi.getInstance().getScreenTimeFaqUrl();
        MumuLogger.logDebug(url);
        WebDialogFragment.showUrl(getActivity(), url);
    }

    /**
     * Saves the balance and the coin flag only when a reply and the root view exist, but always
     * recomputes priceFen and the coin state from priceText.
     */
    private void bindPayInfo(PayMethodsInfo payMethodsInfo) {
        if (payMethodsInfo != null && rootView != null) {
            coinBalance = payMethodsInfo.coinBalance;

            ArrayList<PayMethodsInfo.PayMethodItem> items = payMethodsInfo.items;
            if (items != null && items.size() > 0) {
                for (int i = 0; i < payMethodsInfo.items.size(); i++) {
                    if ("payment_sdk_coin".equals(payMethodsInfo.items.get(i).key)) {
                        hasSdkCoin = true;
                        break;
                    }
                }
            }
        }
        // Parsing goes through BigDecimal so that, for example, "0.1" times 100 gives exactly 10
        // fen rather than a rounded floating-point value.
        BigDecimal price = new BigDecimal(priceText);
        BigDecimal convertedPrice = price.multiply(new BigDecimal(100));
        priceFen = convertedPrice.intValue();
        updateSdkCoinMode();
    }

    /**
     * 要获取 {@link #coinBalance} 和 {@link #priceFen}
     */
    private void updateSdkCoinMode() {
        // Example with priceFen 650: a balance of 0 gives NO_SDK_COIN, 300 gives NOT_ENOUGH, and
        // 650 or more gives ENOUGH.
        if (coinBalance == 0) {
            sdkCoinState = SDK_COIN_MODE_NO_SDK_COIN;
        } else if (coinBalance < priceFen) {
            sdkCoinState = SDK_COIN_MODE_NOT_ENOUGH;
        } else {
            sdkCoinState = SDK_COIN_MODE_ENOUGH;
        }
    }

    /**
     * Reports the pay start, then dispatches by channel: the app and H5 channels open
     * PayDummyActivity with request code 1, the two QR channels open a parameter fragment, and any
     * other channel does nothing. Unlike doPay it ignores the pay mode.
     */
    private void startPay(PayMethod channel) {
        HeartBeatScheduler.reportPayStart(activity, activity.orderState, channel, payType);// 打点：开启支付
        switch (channel) {
            case WEIXINH5PAY://H5链接支付的应该使用dummy activity,成功后的链接需要
            case ALIAPPPAY://支付宝APP支付
                startPayDummy(this, 1, channel, "pay_result_code", "pay_result_msg", "pay_result_channel");
                break;
            case WEIXINQRPAY://微信扫码支付
            case ALISUPERQRPAY://支付宝扫码支付
                activity.showFragment(PayParamFactory.create(PayChannelMapper.toPayChannel(channel), activity.orderState.getPayMode(), payType));
                break;
        }
    }


    /**
     * Clicks the first method view whose stored key equals the given key, which runs its
     * PayMethodClickListener and sets selectedChannel; an empty key, an empty container or no
     * match leaves the selection unchanged.
     */
    private void selectPayMethod(String key) {
        if (TextUtils.isEmpty(key) || payMethodsContainer == null || payMethodsContainer.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < payMethodsContainer.getChildCount(); i++) {
            PayMethodView payMethodView = (PayMethodView) payMethodsContainer.getChildAt(i);
            if (TextUtils.equals(key, payMethodView.getPayMethodKey())) {
                payMethodView.performClick();
                return;
            }
        }
    }


    /**
     * Text color priority: selected gives red, otherwise having coupons gives the disabled color,
     * otherwise white. Every call in this class passes showArrow as true.
     */
    private void updateCouponStyle(boolean isSelect, boolean isHaveCoupons, boolean showArrow) {
        if (isSelect) {
            couponNotifyText.setTextColor(getContext().getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_red")));
        } else if (isHaveCoupons) {
            couponNotifyText.setTextColor(getContext().getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_dis_enable")));
        } else {
            couponNotifyText.setTextColor(getContext().getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_white")));
        }


        if (showArrow) {
            couponArrow.setVisibility(View.VISIBLE);
        } else {
            couponArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the mode on the shared order state before redrawing, because refreshPayUi reads the
     * mode from there rather than from a parameter.
     */
    private void onPayModeSelected(int payMode) {
        activity.orderState.setPayMode(payMode);
        refreshPayUi();
    }


    /**
     * Builds the method list from a fixed set of child views in payMethodsContainer. A null reply,
     * an empty list or no enabled supported item shows the empty view. bindPayInfo and
     * setupInputButton run before the list checks, so the price and coin state are set even when
     * no method can be shown.
     */
    private void renderPayMethods(PayMethodsInfo payMethodsInfo) {
        if (payMethodsInfo == null) {
            hideAllStates();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }

        bindPayInfo(payMethodsInfo);
        setupInputButton();

        ArrayList<PayMethodsInfo.PayMethodItem> payMethodsItems = payMethodsInfo.items;
        if (payMethodsItems == null || payMethodsItems.size() == 0) {
            hideAllStates();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }

        // 过滤出支持的支付方式，并且保持原有排序
        List<PayMethodsInfo.PayMethodItem> supportedPayMethodItems = new ArrayList<>();
        for (PayMethodsInfo.PayMethodItem item : payMethodsItems) {
            // Keeps the server's order and drops items whose key is not in SUPPORTED_PAY_METHOD or
            // that are disabled.
            if (PayMethodsInfo.PayMethodItem.SUPPORTED_PAY_METHOD.contains(item.key) && item.enabled) {
                supportedPayMethodItems.add(item);
            }
        }

        // 支持的支付方式为0时,显示错误页面
        if (supportedPayMethodItems.size() == 0) {
            hideAllStates();
            emptyPayMethodsView.setVisibility(View.VISIBLE);
            return;
        }

        // 复用view，支付方式资源
        int childCount = payMethodsContainer.getChildCount();
        // Every child is hidden first so that slots left over from an earlier render do not stay
        // visible.
        for (int i = 0; i < childCount; i++) {
            View view = payMethodsContainer.getChildAt(i);
            view.setVisibility(View.INVISIBLE);
        }
        int index = 0;
        for (PayMethodsInfo.PayMethodItem item : supportedPayMethodItems) {
            // Items beyond the number of child views are dropped; the layout decides how many
            // methods can appear.
            if (index >= childCount) {
                break;
            }

            PayMethodView itemView = (PayMethodView) payMethodsContainer.getChildAt(index);
            itemView.setVisibility(View.VISIBLE);
            ImageView logoImageView = itemView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_methods_icon"));
            TextView nameTextView = itemView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_methods_name"));
            // Each matched key sets its slot's stored key, icon, name and channel listener; a key
            // outside the four handled ones is skipped without using up a slot. Example with three
            // slots and items A, X (unhandled) and B: slot 0 gets A, slot 1 gets B, and index ends
            // at 2.
            itemView.loadLogo(item.label);

            PayMethodClickListener clickListener = null;
            if ("payment_alipay_app".equals(item.key)) {
                itemView.setPayMethodKey(item.key);
                logoImageView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_alipay_new"));
                nameTextView.setText(item.name);
                clickListener = new PayMethodClickListener(PayMethod.ALIAPPPAY, item.key);
            } else if ("payment_alipay_qrcode".equals(item.key)) {
                itemView.setPayMethodKey(item.key);
                logoImageView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_alipay_new"));
                nameTextView.setText(item.name);
                clickListener = new PayMethodClickListener(PayMethod.ALISUPERQRPAY, item.key);
            } else if ("payment_weixin_qrcode".equals(item.key)) {
                itemView.setPayMethodKey(item.key);
                logoImageView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_weixin_new"));
                nameTextView.setText(item.name);
                clickListener = new PayMethodClickListener(PayMethod.WEIXINQRPAY, item.key);
            } else if ("payment_weixin_h5".equals(item.key)) {
                itemView.setPayMethodKey(item.key);
                logoImageView.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_weixin_new"));
                nameTextView.setText(item.name);
                clickListener = new PayMethodClickListener(PayMethod.WEIXINH5PAY, item.key);
            } else {
                continue;
            }

            itemView.setOnClickListener(clickListener);
            itemView.setVisibility(View.VISIBLE);
            index++;
        }
        // Unused slots are collapsed to GONE only when at least one method was placed; with none
        // placed they stay INVISIBLE and the empty view is shown instead.
        if (index < childCount && index > 0) {
            for (int i = index; i < childCount; i++) {
                View view = payMethodsContainer.getChildAt(i);
                view.setVisibility(View.GONE);
            }
        }

        // set default selection
        String defaultKey = payMethodsInfo.defaultChoice;
        if (activity != null && activity.orderState != null && !TextUtils.isEmpty(activity.orderState.getPayMethodKey())) {
            defaultKey = activity.orderState.getPayMethodKey();
        }
        selectPayMethod(defaultKey);

        // The state views are hidden only after the selection click, then exactly one of the empty
        // view or the goods container is shown, depending on whether any slot was filled.
        hideAllStates();
        (index == 0 ? emptyPayMethodsView : goodsInfoContainer).setVisibility(View.VISIBLE);
    }

    /**
     * One listener per method slot, binding the slot to a channel and to the server key of its
     * item.
     */
    private class PayMethodClickListener implements View.OnClickListener {
        private PayMethod channel;
        private String payMethodKey;

        PayMethodClickListener(PayMethod channel, String payMethodKey) {
            super();
            this.channel = channel;
            this.payMethodKey = payMethodKey;
        }

        @Override
        public void onClick(View v) {
            // All method views are unselected before the clicked one is marked, so only one shows
            // as selected.
            resetPayMethodViews();
            final PayMethodView itemView = (PayMethodView) v;
            itemView.showSelected();

            if (activity != null && activity.orderState != null) {
                // The key is saved on the order state so that a later render selects the same
                // method again.
                activity.orderState.setPayMethodKey(payMethodKey);
            }

            selectedChannel = channel;
        }
    }

    /**
     * Throws IllegalArgumentException when the order state is missing or not valid. It copies the
     * order detail into PayDummyParams, together with the three result keys that PayDummyActivity
     * uses for its result extras, which onActivityResult reads back under the same names.
     */
    public void startPayDummy(Fragment f, int requestCode, PayMethod channel,
                              String successKey, String failKey, String cancelKey) {
        if (activity.orderState == null || !activity.orderState.isValid()) {
            throw new IllegalArgumentException("pay param is invalid");
        }
        PayOrderState.OrderDetail orderDetail = activity.orderState.getOrderDetail();
        CouponOrderResult.CouponInfo couponInfo = activity.orderState.getCouponInfo();
        // Coupons do not apply to payType 2, so the coupon id is null and the deduction 0 even if
        // the order state holds a coupon.
        if (payType == 2) {
            couponInfo = null;
        }
        PayDummyActivity.PayDummyParams params = new PayDummyActivity.PayDummyParams();
        params.channel = channel;
        params.price = orderDetail.price;
        params.goodsName = orderDetail.goodsName;
        params.goodsDesc = orderDetail.goodsDesc;
        params.productId = orderDetail.productId;
        params.orderId = orderDetail.orderId;
        params.token = orderDetail.token;
        params.goodsId = orderDetail.goodsId;
        params.goodsType = orderDetail.goodsType;
        params.successKey = successKey;
        params.failKey = failKey;
        params.cancelKey = cancelKey;
        params.couponId = couponInfo != null ? couponInfo.getCouponId() : null;
        params.couponDeductPrice = couponInfo != null ? couponInfo.getDeductPrice() : 0;
        params.payType = payType;
        params.orderState = activity.orderState.getPayMode();
        PayDummyActivity.start(f, requestCode, params);
    }

    /**
     * Reports the attempt, including the coin hint text, then branches on the pay mode. In mode 1
     * the coin fragment gets priceFen, the balance, the goods type and the coin state, and the
     * payment is canceled when the state is neither ENOUGH nor NOT_ENOUGH. Other modes dispatch by
     * channel as startPay does.
     */
    private void doPay(PayMethod channel) {
        if (payType == 2) {
            HeartBeatScheduler.reportOrder(activity, activity.orderState);
        }
        HeartBeatScheduler.reportPayAttempt(activity, activity.orderState, channel, payType,
                activity.orderState.getPayNo(), activity.orderState.hasCoupon(), getSdkCoinHint());// 打点：尝试支付

        if (activity.orderState.getPayMode() == 1) {
            if (sdkCoinState == SDK_COIN_MODE_ENOUGH || sdkCoinState == SDK_COIN_MODE_NOT_ENOUGH) {
                activity.showFragment(SdkCoinPayParamFactory.create(priceFen, coinBalance, activity.orderState.getOrderDetail().goodsType, sdkCoinState), true);
            } else {
                MumuLogger.logWarn("GoodsInfoFragment", "doPay: sdk coin mode state error");
                activity.setPayResult(PayChannelMapper.PayResult.CANCELED);
            }
        } else {
            switch (channel) {
                case WEIXINH5PAY://H5链接支付的应该使用dummy activity,成功后的链接需要
                case ALIAPPPAY://支付宝APP支付
                    startPayDummy(this, 1, channel, "pay_result_code", "pay_result_msg", "pay_result_channel");
                    break;
                case WEIXINQRPAY://微信扫码支付
                case ALISUPERQRPAY://支付宝扫码支付
                    activity.showFragment(PayParamFactory.create(PayChannelMapper.toPayChannel(channel), activity.orderState.getPayMode(), payType));
                    break;
            }
        }
    }

    // for pay verify
    public void onPayResult(PayMethod channel, int code, String message) {
        // Result codes: 1 success, 0 failure, 3 canceled, 2 still paying; any other code,
        // including the -1 default from onActivityResult, is only logged as an error.
        MumuLogger.logDebug(String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", code, message));
        PayChannelMapper.PayChannel payChannel = PayChannelMapper.toPayChannel(channel);
        HeartBeatScheduler.reportPayCallback(activity, code, message);// 打点：完成支付
        if (code != 1) {
            // 也验证一下支付成功失败
            if (activity != null && activity.orderState != null && activity.orderState.getOrderDetail() != null && !TextUtils.isEmpty(activity.orderState.getOrderDetail().orderId)) {
                // For any non-success code with a known order id, the order is fetched from the
                // server; neither callback acts on the reply, so the switch below alone decides
                // what is shown.
                MumuApi.getInstance().fetchOrder(activity.orderState.getOrderDetail().orderId, new HttpCallback<PayOrderResponse>(activity) {
                    @Override
                    public void onSuccess(PayOrderResponse resp) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
            }
        }
        switch (code) {
            case 1:
                activity.setPayState(PayChannelMapper.PayState.SUCCESS);

                if (payType == 2) {
                    UserPayInfo userPayInfo = ConfigManager.getInstance().getUserPayInfo(ConfigManager.getInstance().getUserId());
                    BaseFragment fragment;
                    // After a successful payType 2 payment the user goes to password verification
                    // when a pay password is set, and to password setup otherwise, including when
                    // no pay info is stored.
                    if (userPayInfo != null && userPayInfo.isSetPayPsw()) {
                        fragment = PayPswVerifyFragmentFactory.newInstance();
                    } else {
                        fragment = PayPswSetFragmentFactory.newInstance();
                    }
                    activity.showFragment(fragment, true);
                } else {
                    activity.showFragment(PayResultFactory.create(payChannel, PayChannelMapper.PayResult.SUCCESS, message));
                }

                // The order id is added to the tracking properties only when it is present;
                // ALIAPPPAY and the two Weixin channels send a channel event, and the QR channels
                // send none.
                HashMap<String, Object> map = new HashMap<>();
                if (activity != null && activity.orderState != null && activity.orderState.getOrderDetail() != null && !TextUtils.isEmpty(activity.orderState.getOrderDetail().orderId)) {
                    map.put("payment_order_id", activity.orderState.getOrderDetail().orderId);
                }
                if (PayMethod.ALIAPPPAY.equals(channel)) {
                    EventTracker.trackEventWithProperties("payment_alipay_app", map);
                } else if (PayMethod.WEIXINAPPPAY.equals(channel) || PayMethod.WEIXINH5PAY.equals(channel)) {
                    EventTracker.trackEventWithProperties("payment_weixin_h5", map);
                }

                if (payType == 2) {
                    EventTracker.trackEventWithProperties("buy_coin_success", map);
                }
                break;
            case 0:
                // On failure the result fragment is shown before the state is set to FAILED.
                activity.showFragment(PayResultFactory.create(payChannel, PayChannelMapper.PayResult.FAILED, message));
                activity.setPayState(PayChannelMapper.PayState.FAILED);
                break;
            case 3:
                activity.setPayResult(PayChannelMapper.PayResult.CANCELED);
                break;
            case 2:
                activity.setPayResult(PayChannelMapper.PayResult.PAYING);
                break;
            default:
                MumuLogger.logError("pay code not supported");
        }
    }


    /**
     * Converts fen to a yuan string with at most two decimals and trailing zeros dropped: 1234
     * gives "12.34", 1200 gives "12" and 5 gives "0.05".
     */
    private String formatPrice(int fen) {
        DecimalFormat df = new DecimalFormat("0.##");
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(2);
        BigDecimal value = new BigDecimal(fen);
        BigDecimal yuan = value.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        return df.format(yuan);
    }

    /**
     * Only children that are PayMethodView instances are reset.
     */
    private void resetPayMethodViews() {
        final int count = payMethodsContainer.getChildCount();
        if (count <= 0) {
            return;
        }

        View v;
        for (int i = 0; i < count; ++i) {
            v = payMethodsContainer.getChildAt(i);
            if (v instanceof PayMethodView) {
                ((PayMethodView) v).showUnselected();
            }
        }
    }

    /**
     * In mixed pay, the mix and pay states are cleared and payment starts at once with the current
     * selectedChannel, without the method list or the password step.
     */
    private void refreshOrderInfo() {
        // 混合支付时先清除状态，再直接发起支付
        if (activity != null && activity.orderState != null && activity.orderState.getMixPayInfo() != null) {
            activity.orderState.clearMixPay();
            activity.orderState.clearPayState();
            startPay(selectedChannel);
        }
    }

    /**
     * Maps the coin state to a localized hint for the pay-attempt report, and returns an empty
     * string while the state is still 0.
     */
    private String getSdkCoinHint() {
        int status;
        if (sdkCoinState == SDK_COIN_MODE_ENOUGH) {
            status = ResourceHelper.getResId("string", "mumu_sdk_coin_enough");
        } else if (sdkCoinState == SDK_COIN_MODE_NOT_ENOUGH) {
            status = ResourceHelper.getResId("string", "mumu_sdk_coin_no_enough");
        } else if (sdkCoinState == SDK_COIN_MODE_NO_SDK_COIN) {
            status = ResourceHelper.getResId("string", "mumu_sdk_coin_no_coin");
        } else {
            return "";
        }
        return getString(status);
    }

    /**
     * Any payType other than 2 is reported as 1, so a payType of 3 is sent as 1.
     */
    private int getPayTypeForServer() {
        if (payType == 2) {
            return 2;
        }
        return 1;
    }

    /**
     * A password setup is demanded only in SDK-coin mode and only when stored pay info exists and
     * shows no password; missing pay info returns false.
     */
    private boolean needSetPayPassword(int payMode) {
        if (payMode == 1) {
            UserPayInfo payInfo = ConfigManager.getInstance().getUserPayInfo(ConfigManager.getInstance().getUserId());
            if (payInfo != null && !payInfo.isSetPayPsw()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Coin mode is offered only when the balance is positive and the server listed the SDK-coin
     * method.
     */
    private boolean canUseSdkCoin() {
        return coinBalance > 0 && hasSdkCoin;
    }

    /**
     * Always consumes the back key; the payment is canceled only when the positive button of the
     * confirm dialog is pressed.
     */
    @Override
    public boolean onBackPressed() {
        new ConfirmDialog(getActivity())
                .setMessage(getActivity().getString(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm")))
                .setPositiveButton(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel current page
                        activity.setPayResult(PayChannelMapper.PayResult.CANCELED);
                    }
                })
                .setNegativeButton(ResourceHelper.getResId("string", "mumu_sdk_pay_stop_confirm_cancel"), null)
                .show();
        return true;
    }

    /**
     * Request code 1 carries PayDummyActivity's result, read with the same extra names passed to
     * startPayDummy; request code 2 carries a coupon selection. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int code = data.getIntExtra("pay_result_code", -1);
            String msg = data.getStringExtra("pay_result_msg");
            PayMethod channel = (PayMethod) data.getSerializableExtra("pay_result_channel");
            onPayResult(channel, code, msg);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            couponHelper.onCouponSelected(data);
        }
    }

    /**
     * INVISIBLE keeps each view's layout space; callers show exactly one of these views
     * afterwards.
     */
    private void hideAllStates() {
        goodsInfoContainer.setVisibility(View.INVISIBLE);
        emptyPayMethodsView.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Called on every pay-method render, replacing the previous listener on the same button. The
     * click checks for a selected channel, then may redirect to password-setup guidance, then
     * verifies the password with a loading overlay, and pays only if verification succeeds.
     */
    private void setupInputButton() {
        if (rootView != null) {
            final MuMuLoadingButton loadingButton = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
            loadingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedChannel == null) {
                        return;
                    }

                    if (needSetPayPassword(activity.orderState.getPayMode())) {
                        activity.showFragment(SetPasswordGuideFragment.newInstance(), true, "PayPswSetGuideFragment");
                        return;
                    }

                    loadingView.showProgress();
                    loadingView.setVisibility(View.VISIBLE);
                    PayPswVerifier.INSTANCE.verifyPassword(activity.orderState.getOrderDetail().token, getPayTypeForServer(), new PayPswVerifier.PayPswCallback() {
                        @Override
                        public void onResult(boolean isVerify, String errorMsg) {
                            loadingView.setVisibility(View.INVISIBLE);
                            loadingView.hideProgress();
                            if (isVerify) {
                                // selectedChannel is read when the callback runs, so a method
                                // picked while verification was in progress is the one that gets
                                // paid.
                                doPay(selectedChannel);
                            } else {
                                PayPswVerifier.INSTANCE.showPswError(activity, errorMsg, false);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Chooses the mode in priority order: coupon (payType 1 with a coupon, or mode 0 already
     * chosen), then SDK coin (payType 1 and canUseSdkCoin), else nothing. With payType 2 the mode
     * is always 2.
     */
    private void updateCouponSelection() {
        if (activity == null || activity.orderState == null) {
            return;
        }

        if (payType == 1 && (activity.orderState.hasCoupon() || activity.orderState.getPayMode() == 0)) {
            // 可以使用优惠券
            activity.orderState.setPayMode(0);
        } else if (payType == 1 && canUseSdkCoin()) {
            // 可以使用sdk 币
            activity.orderState.setPayMode(1);
        } else {
            // 都不具备
            activity.orderState.setPayMode(2);
        }

        refreshPayUi();
    }


    /**
     * Redraws the mode radios, the section visibility, the coupon and coin texts and the two price
     * labels from orderState, coinBalance, sdkCoinState and priceFen. A mode of -1 cancels the
     * payment before anything is drawn.
     */
    private void refreshPayUi() {
        if (activity != null && activity.orderState != null && activity.orderState.getPayMode() == -1) {
            MumuLogger.logWarn("GoodsInfoFragment", "refreshCurrentPageUI: state is error");
            activity.setPayResult(PayChannelMapper.PayResult.CANCELED);
            return;
        }
        PayOrderState orderState = activity.orderState;
        couponRadio.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_no_selected"));
        sdkCoinRadio.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_no_selected"));
        nothingRadio.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_no_selected"));

        if (orderState.getPayMode() == 0) {
            couponRadio.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_selected_bg"));
        } else if (orderState.getPayMode() == 1) {
            sdkCoinRadio.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_selected_bg"));
        } else if (orderState.getPayMode() == 2) {
            nothingRadio.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_icon_pay_selected_bg"));
        }

        // 优惠券/0元/SDK币支付的控制
        if (payType == 1) {
            // For payType 1 the coupon row shows when a coupon or coin deduction exists, the coin
            // row when coins can be used, and the nothing row when any of those holds.
            if (orderState.hasCoupon() || orderState.hasSdkCoinDeduct()) {
                couponContainer.setVisibility(View.VISIBLE);
            } else {
                couponContainer.setVisibility(View.GONE);
            }

            if (canUseSdkCoin()) {
                coinContainer.setVisibility(View.VISIBLE);
            } else {
                coinContainer.setVisibility(View.GONE);
            }

            if (orderState.hasCoupon() || orderState.hasSdkCoinDeduct() || canUseSdkCoin()) {
                nothingContainer.setVisibility(View.VISIBLE);
            } else {
                nothingContainer.setVisibility(View.GONE);
            }
        } else {
            payModeContainer.setVisibility(View.GONE);
            // For payType 2 the charge discount text is shown only when both discountPrice and
            // discountCoin are positive.
            if (payType == 2 && activity != null && activity.orderState != null && activity.orderState.getOrderDetail() != null && activity.orderState.getOrderDetail().discountPrice > 0 && activity.orderState.getOrderDetail().discountCoin > 0) {
                chargeDesText.setVisibility(View.VISIBLE);

                chargeDesText.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_coin_charge_content_discounts"), activity.orderState.getOrderDetail().discountPrice, activity.orderState.getOrderDetail().discountCoin));
                chargeDesText.setTextColor(couponText.getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_tips")));
            }
        }
        // 计算优惠券
        if (!orderState.hasCoupon()) {
            // With no coupon, the row shows the "please select" prompt in the disabled style; the
            // branches below override it only when a coupon exists.
            couponNotifyText.setVisibility(View.VISIBLE);
            couponNotifyText.setText(ResourceHelper.getResId("string", "mumu_sdk_user_center_coupon_please_select"));
            couponArrow.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_option_gray")));
            updateCouponStyle(false, true, true);
        }

        if (orderState.getPayMode() == 0) {
            if (orderState.hasCoupon()) {
                // A coupon in mode 0 shows its deduction in red; the same coupon in another mode
                // shows it in the disabled color with a different string.
                couponNotifyText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_new_coupon_deduct_value_int")), formatPrice(orderState.getCouponInfo().getDeductPrice())));
                couponNotifyText.setVisibility(View.VISIBLE);
                couponArrow.setVisibility(View.VISIBLE);
                couponArrow.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_option_gray")));
                updateCouponStyle(true, false, true);
            }
        } else {
            if (orderState.hasCoupon()) {
                couponNotifyText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_coupon_deduct_value_des")), formatPrice(orderState.getCouponInfo().getDeductPrice())));
                couponNotifyText.setVisibility(View.VISIBLE);
                couponArrow.setVisibility(View.VISIBLE);
                couponArrow.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_dis_enable")));
                updateCouponStyle(false, true, true);
            }
        }
        // 计算sdk 币state

        if (canUseSdkCoin()) {
            // The balance is printed as the raw integer, while the deduction shows the full
            // priceText when coins cover the price and formatPrice(coinBalance) when they do not;
            // it is red only in mode 1.
            sdkCoinDesText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_new_coin_balance_value")), coinBalance));
            if (orderState.getPayMode() == 1) {
                sdkCoinDeductText.setTextColor(getContext().getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_red")));
                if (sdkCoinState == SDK_COIN_MODE_ENOUGH) {
                    sdkCoinDeductText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_new_coupon_deduct_value")), priceText));
                } else if (sdkCoinState == SDK_COIN_MODE_NOT_ENOUGH) {
                    sdkCoinDeductText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_new_coupon_deduct_value")), formatPrice(coinBalance)));
                }
            } else {
                sdkCoinDeductText.setTextColor(getContext().getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_dis_enable")));
                if (sdkCoinState == SDK_COIN_MODE_ENOUGH) {
                    sdkCoinDeductText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_new_coin_deduct_value")), priceText));
                } else if (sdkCoinState == SDK_COIN_MODE_NOT_ENOUGH) {
                    sdkCoinDeductText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_new_coin_deduct_value")), formatPrice(coinBalance)));
                }
            }
        }


        if (orderState.getPayMode() == 0) {
            if (orderState.hasCoupon()) {
                CouponOrderResult.CouponInfo couponInfo = orderState.getCouponInfo();
                if (couponInfo != null) {
                    int couponPrice;
                    // A non-positive amount due after the coupon is shown as 1 fen, so the label
                    // reads 0.01 instead of 0; an amount of 1234 reads 12.34.
                    if (couponInfo.getShouldPay() <= 0) {
                        couponPrice = 1;
                    } else {
                        couponPrice = couponInfo.getShouldPay();
                    }
                    totalPriceText.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_format_new"), new BigDecimal(couponPrice).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).floatValue()));
                    realPayText.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_format_new"), new BigDecimal(couponPrice).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).floatValue()));
                }
            } else {
                totalPriceText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final")), priceText));
                realPayText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final")), priceText));
            }

        } else if (orderState.getPayMode() == 1) {

            // In coin mode the due amount is 0 when coins cover the price, and the difference
            // otherwise: price 650 with balance 300 shows formatPrice(350), "3.5".
            if (sdkCoinState == SDK_COIN_MODE_ENOUGH) {
                totalPriceText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final")), "0"));
                realPayText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final")), "0"));
            } else if (sdkCoinState == SDK_COIN_MODE_NOT_ENOUGH) {
                totalPriceText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final")), formatPrice(priceFen - coinBalance)));
                realPayText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final")), formatPrice(priceFen - coinBalance)));
            } else {
                totalPriceText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final")), priceText));
                realPayText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final")), priceText));
            }

        } else if (orderState.getPayMode() == 2) {
            totalPriceText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final")), priceText));
            realPayText.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_pay_price_final")), priceText));
        } else {
            // Any mode other than 0, 1 and 2 fails the payment.
            activity.setPayResult(PayChannelMapper.PayResult.FAILED);
        }

    }

    /**
     * Skipped in mixed pay, where refreshOrderInfo starts payment directly. The isAdded checks
     * stop the callbacks from touching views or resources once the fragment is detached.
     */
    private void requestPayMethods() {
        if (activity != null && activity.orderState != null && activity.orderState.getMixPayInfo() != null) {
            MumuLogger.logDebug("GoodsInfoFragment", "requestPayMethods: do nothing for mix pay");
            return;
        }
        hideAllStates();
        loadingView.setVisibility(View.VISIBLE);
        MumuApi.getInstance().fetchPayMethods(payType, new HttpCallback<PayMethodsInfo>(getActivity()) {
            @Override
            public void onSuccess(PayMethodsInfo resp) {
                if (!isAdded()) return;
                renderPayMethods(resp);
                // Coupon loading starts only after renderPayMethods, because fetchCouponOrder
                // sends priceFen, which bindPayInfo sets.
                couponHelper.loadCouponInfo();
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isAdded()) return;
                hideAllStates();
                retryView.setVisibility(View.VISIBLE);
            }
        });
    }

    private class CouponHelper {

        /**
         * Fetches coupon info only when none is cached on the order state; with cached info it
         * just redraws, which keeps the current pay mode instead of choosing one again.
         */
        private void loadCouponInfo() {
            if (activity.orderState == null) {
                return;
            }

            if (activity.orderState.getCouponInfo() == null) {
                MumuApi.getInstance().fetchCouponOrder(priceFen, payType,
                        new ActivityHttpCallback<CouponOrderResult>(getActivity()) {
                            @Override
                            public void onSuccess(CouponOrderResult resp) {
                                if (!isAdded()) return;
                                CouponOrderResult.CouponInfo couponInfo = resp.getOrderInfo();
                                if (couponInfo != null) {
                                    // hasUsableCoupon follows the usable count, and hasCoupon is
                                    // true only when the returned info carries a non-empty coupon
                                    // id; a null info leaves hasCoupon unchanged but still clears
                                    // the stored coupon.
                                    couponInfo.setHasUsableCoupon(resp.getUsableCount() > 0);
                                    activity.orderState.setHasCoupon(!TextUtils.isEmpty(couponInfo.getCouponId()));
                                }
                                activity.orderState.setCouponInfo(resp.getOrderInfo());
                                refreshAfterCoupon();
                            }

                            @Override
                            public void onFailure(String msg) {
                                if (!isAdded()) return;
                                super.onFailure(msg);
                                // On failure the coupon info is cleared, so mode selection falls
                                // back to coin or nothing.
                                activity.orderState.setCouponInfo((CouponOrderResult.CouponInfo) null);
                                refreshAfterCoupon();
                            }
                        });
            } else {
                refreshPayUi();
            }
        }


        private void onCouponSelected(Intent data) {
            if (activity.orderState == null) {
                return;
            }
            // Only a CouponInfo extra is applied; a missing or other value leaves the current
            // coupon and the UI as they were.
            Serializable serializable = data.getSerializableExtra("select_coupon");
            if (serializable instanceof CouponOrderResult.CouponInfo) {
                activity.orderState.setCouponInfo((CouponOrderResult.CouponInfo) serializable);
                refreshPayUi();
            }
        }


        /**
         * Goes through updateCouponSelection, which picks the pay mode again, unlike
         * onCouponSelected, which only redraws.
         */
        private void refreshAfterCoupon() {
            if (activity.orderState == null) {
                return;
            }
            updateCouponSelection();
        }


        private void openCouponList() {
            if (activity.orderState == null) {
                return;
            }
            // Passes the price string and the current coupon to the selection screen, and sets
            // this fragment as its target so the choice can come back here.
            Fragment fragment = CouponSelectFragment.newInstance(priceText, activity.orderState.getCouponInfo());
            fragment.setTargetFragment(GoodsInfoFragment.this, 0);
            activity.showFragment(fragment,
                    ResourceHelper.getResId("anim", "mumu_sdk_slide_in_right"),
                    ResourceHelper.getResId("anim", "mumu_sdk_slide_out_left"),
                    true);
        }

    }

}
