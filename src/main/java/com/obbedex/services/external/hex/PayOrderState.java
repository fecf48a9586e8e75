package com.obbedex.services.external.hex;

/**
 * The game order the checkout is paying: what the game asked for, as analytics reports it.
 */
public class PayOrderState {
    private final Order orderInfo;

    public PayOrderState(Order orderInfo) {
        this.orderInfo = orderInfo;
    }

    public Order getOrderInfo() {
        return orderInfo;
    }

    /** The game's order: sn is its order id, server and roleId the role that buys. */
    public static class Order {
        public String price;
        public String sn;
        public String productId;
        public String productName;
        public String server;
        public String roleId;
    }
}
