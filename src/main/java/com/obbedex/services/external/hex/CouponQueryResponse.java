package com.obbedex.services.external.hex;

/**
 * See {@link CouponReasonResponse}.
 */
public class CouponQueryResponse extends CouponReasonResponse {
}
