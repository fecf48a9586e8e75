package com.obbedex.services.external.hex;

/**
 * A coin order just created, to be paid through the checkout (price in yuan).
 */
public class CoinOrderResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public String orderId;
        public String productId;
        public String productName;
        public String productPrice;
        public String notify_url;
    }
}
