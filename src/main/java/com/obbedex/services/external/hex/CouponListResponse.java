/*
 * A parsed answer holding a list of coupons whose fields are only read, never set, through the
 * getters shown. CouponReasonResponse extends it, and CouponExchangeResponse reuses its
 * CouponInfo.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * The user's coupons.
 */
public class CouponListResponse extends BaseResponse {
    /**
     * It has no initializer or setter here, so it stays null unless parsing the answer fills it.
     */
    private ArrayList<CouponInfo> coupons;

    public ArrayList<CouponInfo> getCoupons() {
        return coupons;
    }

    /**
     * One coupon: value in fen or, when above 0, a discount in tenths (85 is 8.5 折); times in
     * seconds.
     */
    public static class CouponInfo {
        private String id;
        private int value;
        /**
         * When discount is 0, value is what applies. A discount of 85 turns a 1000-fen price into
         * 850 fen.
         */
        private int discount;
        /**
         * These times are in seconds, so multiply by 1000 before comparing them with
         * System.currentTimeMillis().
         */
        private long beginUseTime;
        private long expiredTime;
        private String typeDesc;
        private String title;
        private String usableGame;
        private String usableChannel;
        private boolean mobileOnly;

        public String getId() {
            return id;
        }

        public int getValue() {
            return value;
        }

        public int getDiscount() {
            return discount;
        }

        public long getBeginUseTime() {
            return beginUseTime;
        }

        public long getExpiredTime() {
            return expiredTime;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public String getTitle() {
            return title;
        }

        public String getUsableGame() {
            return usableGame;
        }

        public String getUsableChannel() {
            return usableChannel;
        }

        public boolean isMobileOnly() {
            return mobileOnly;
        }
    }
}
