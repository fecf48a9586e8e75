package com.obbedex.services.external.hex;

/**
 * What the server gives the pay layer for an order: its id, the amount the provider is to charge
 * (fen), the goods' name and where the provider reports the payment.
 */
public class ServerParams extends BaseResponse {
    public String orderId;
    public int amount;
    public String subject;
    public String notifyUrl;
}
