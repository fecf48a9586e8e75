package com.obbedex.services.external.hex;

/**
 * The wallet's two sections (coins and coupons): whether each is shown, its unread count and
 * whether it opens first.
 */
public class WalletInfoResponse extends BaseResponse {
    public Data data;

    public static class Data {
        public Section coin;
        public Section coupon;
    }

    public static class Section {
        public boolean enabled;
        public int unReadCount;
        public boolean isSelected;
    }
}
