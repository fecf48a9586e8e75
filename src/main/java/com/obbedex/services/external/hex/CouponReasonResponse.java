package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * The user's coupons for a price, with the reason each unusable one can't be used.
 * CouponQueryResponse is the same type under another name.
 */
public class CouponReasonResponse extends CouponListResponse {
    private ArrayList<CouponReason> reasons;

    public ArrayList<CouponReason> getReasons() {
        return reasons;
    }

    public static class CouponReason {
        private String couponId;
        private String reason;

        public String getCouponId() {
            return couponId;
        }

        public String getReason() {
            return reason;
        }
    }
}
