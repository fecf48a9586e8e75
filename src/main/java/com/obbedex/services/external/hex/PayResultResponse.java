package com.obbedex.services.external.hex;

/**
 * 支付结果
 */
public class PayResultResponse extends BaseResponse {
    /** 订单号 */
    @FieldAnnotation
    @SerializedNameAnnotation("order_id")
    public String orderId;

    /** 支付结果 */
    @FieldAnnotation
    @SerializedNameAnnotation("pay_result")
    public int payResult;
}
