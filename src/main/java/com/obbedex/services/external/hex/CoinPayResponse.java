package com.obbedex.services.external.hex;

/** What the coins paid of an order (fen) and what is left for a pay provider; 0 left means paid. */
public class CoinPayResponse extends BaseResponse {
    public int coinDeduct;
    public int cashPrice;
}
