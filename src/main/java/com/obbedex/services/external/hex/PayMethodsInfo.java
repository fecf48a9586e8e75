package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * The pay methods offered for a purchase, the one chosen by default and what the coin balance is
 * worth in fen.
 */
public class PayMethodsInfo extends BaseResponse {
    public ArrayList<PayMethodItem> items;
    public String defaultChoice;
    public int coinBalance;

    public static class PayMethodItem {
        /** The methods this SDK can pay with (the coin balance is handled apart). */
        public static final Collection<String> SUPPORTED_PAY_METHOD = Arrays.asList(
                "payment_alipay_app", "payment_alipay_qrcode", "payment_weixin_qrcode", "payment_weixin_h5");

        public String key;
        public String name;
        /** Logo URL. */
        public String label;
        public boolean enabled;
    }
}
