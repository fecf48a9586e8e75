package com.obbedex.services.external.hex;

/**
 * The coupon an exchange code gave.
 */
public class CouponExchangeResponse extends BaseResponse {
    private CouponListResponse.CouponInfo info;

    public CouponListResponse.CouponInfo getInfo() {
        return info;
    }
}
