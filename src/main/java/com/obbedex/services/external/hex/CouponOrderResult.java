package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * The best coupon for an order and how many coupons could be used on it.
 */
public class CouponOrderResult extends BaseResponse {
    private CouponInfo orderInfo;
    private int usableCount;

    public CouponInfo getOrderInfo() {
        return orderInfo;
    }

    public int getUsableCount() {
        return usableCount;
    }

    /**
     * The coupon applied to an order, amounts in fen; an empty couponId means none.
     */
    public static class CouponInfo implements Serializable {
        private String couponId;
        private int deductPrice;
        private int shouldPay;
        private int couponPar;
        private boolean hasUsableCoupon;

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public int getDeductPrice() {
            return deductPrice;
        }

        public void setDeductPrice(int deductPrice) {
            this.deductPrice = deductPrice;
        }

        public int getShouldPay() {
            return shouldPay;
        }

        public void setShouldPay(int shouldPay) {
            this.shouldPay = shouldPay;
        }

        public void setCouponPar(int couponPar) {
            this.couponPar = couponPar;
        }

        public void setHasUsableCoupon(boolean hasUsableCoupon) {
            this.hasUsableCoupon = hasUsableCoupon;
        }
    }
}
