package com.obbedex.services.external.hex;

/**
 * Reads the JSON key "data", with "orderid" and "status" inside it.
 */
public class PayOrderResponse2 extends BaseResponse {
    @Exposed
    @FieldName(value = "data")
    public PayOrderData data;

    public static class PayOrderData {
        @Exposed
        @FieldName(value = "orderid")
        public String orderId;
        @Exposed
        @FieldName(value = "status")
        public int status;
    }
}
