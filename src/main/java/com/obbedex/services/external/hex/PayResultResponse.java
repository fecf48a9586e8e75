package com.obbedex.services.external.hex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 支付结果
 */
public class PayResultResponse extends BaseResponse {
    /** 订单号 */
    @Expose
    @SerializedName("order_id")
    public String orderId;

    /** 支付结果 */
    @Expose
    @SerializedName("pay_result")
    public int payResult;
}
