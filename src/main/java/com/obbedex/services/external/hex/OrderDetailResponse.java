package com.obbedex.services.external.hex;

/** The order the server made for a purchase. */
public class OrderDetailResponse extends BaseResponse {
    public PayOrderState.OrderDetail data;
}
