package com.obbedex.services.external.hex;

/**
 * The game order the checkout is paying: what the game asked for, as analytics reports it, the
 * order the server made of it, and the player's choices so far (pay mode, pay method, coupon, and
 * the coins put in when they don't cover the price).
 */
public class PayOrderState {
    private final Order orderInfo;
    private OrderDetail orderDetail;
    private CouponOrderResult.CouponInfo couponInfo;
    private boolean hasCoupon;
    /** 0 coupon, 1 SDK coins, 2 no deduction, -1 not chosen yet. */
    private int payMode = -1;
    private String payMethodKey;
    private MixPayInfo mixPayInfo;
    private int coinDeduct;

    public PayOrderState(Order orderInfo) {
        this.orderInfo = orderInfo;
    }

    public Order getOrderInfo() {
        return orderInfo;
    }

    public OrderDetail getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }

    /** Whether the server has made the order, so that it can be paid. */
    public boolean isValid() {
        return orderDetail != null && orderDetail.orderId != null && orderDetail.token != null;
    }

    public CouponOrderResult.CouponInfo getCouponInfo() {
        return couponInfo;
    }

    public void setCouponInfo(CouponOrderResult.CouponInfo couponInfo) {
        this.couponInfo = couponInfo;
    }

    public boolean hasCoupon() {
        return hasCoupon;
    }

    public void setHasCoupon(boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }

    public void setPayMethodKey(String payMethodKey) {
        this.payMethodKey = payMethodKey;
    }

    /** The number the order is paid under: the server's order id. */
    public String getPayNo() {
        return orderDetail != null ? orderDetail.orderId : null;
    }

    /** Whether coins already pay part of this order (fen). */
    public boolean hasSdkCoinDeduct() {
        return coinDeduct > 0;
    }

    public MixPayInfo getMixPayInfo() {
        return mixPayInfo;
    }

    /** Coins put in for part of the price: the checkout then pays the rest through its pay method. */
    public void setMixPayInfo(MixPayInfo mixPayInfo) {
        this.mixPayInfo = mixPayInfo;
        coinDeduct = mixPayInfo.coinDeduct;
    }

    public void clearMixPay() {
        mixPayInfo = null;
    }

    /** The rest is paid in cash: the coins stay put in, the coin mode is left. */
    public void clearPayState() {
        payMode = 2;
    }

    /** The game's order: sn is its order id, server and roleId the role that buys. */
    public static class Order {
        public String price;
        public String sn;
        public String productId;
        public String productName;
        public String server;
        public String roleId;
    }

    /**
     * The order as the server made it: orderId and token identify it; price is in yuan, the
     * discount (coin purchases) in fen and coins; tips and content are the texts of the
     * coin purchase's success page.
     */
    public static class OrderDetail {
        public String orderId;
        public String token;
        public String goodsId;
        public String productId;
        public String goodsName;
        public String goodsDesc;
        public String price;
        public int goodsType;
        public int discountPrice;
        public int discountCoin;
        public String tips;
        public String content;
    }

    /** The coin part of a mixed payment (fen). */
    public static class MixPayInfo {
        public final int coinDeduct;

        public MixPayInfo(int coinDeduct) {
            this.coinDeduct = coinDeduct;
        }
    }
}
