/*
 * Gson reads a pay-order answer into this class: the JSON "data" object becomes PayOrderData,
 * which holds the order id and an integer status.
 */
package com.obbedex.services.external.hex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayOrderResponse extends BaseResponse {
    @Expose
    @SerializedName(value = "data")
    public PayOrderData data;

    public static class PayOrderData {
        /**
         * The JSON key is "orderid", all lowercase, so Gson fills orderId only through this
         * SerializedName name.
         */
        @Expose
        @SerializedName(value = "orderid")
        public String orderId;
        @Expose
        @SerializedName(value = "status")
        public int status;
    }
}
