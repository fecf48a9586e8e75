/*
 * Maps payment channels to display string resources, result codes and the PayMethod values used
 * elsewhere. The enums give each channel, state and result its own constants, and toPayMethod and
 * toPayChannel convert between PayChannel and PayMethod as exact inverses for the six concrete
 * channels.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.activity.ResourceHelper;

public class PayChannelMapper {

    public interface PayCallback {

        void onResult(String status);
    }

    public static enum PayChannel {
        UNKNOWN, ALIPAY, WEIXIN, ALIPAY_QR_CODE, WEIXIN_QR_CODE, WEIXIN_H5, SDK_COIN;

        /**
         * The app and QR variants share one display name per provider. SDK_COIN falls to the
         * default branch and returns 0 without looking up a resource.
         */
        public int getNameId() {
            String result = "";
            switch (this) {
                case UNKNOWN:
                    result = "mumu_sdk_pay_unknown";
                    break;
                case ALIPAY:
                case ALIPAY_QR_CODE:
                    result = "mumu_sdk_pay_alipay";
                    break;
                case WEIXIN:
                case WEIXIN_QR_CODE:
                case WEIXIN_H5:
                    result = "mumu_sdk_pay_weixin";
                    break;
                default:
                    return 0;
            }
            return ResourceHelper.getResId("string", result);
        }

        /**
         * Unlike getNameId, QR code channels get their own titles, while WEIXIN_H5 reuses the
         * plain weixin title and SDK_COIN falls back to the unknown title.
         */
        public int getTitleId() {
            String result = "";
            switch (this) {
                case UNKNOWN:
                    result = "mumu_sdk_pay_unknown";
                    break;
                case ALIPAY:
                    result = "mumu_sdk_pay_alipay";
                    break;
                case ALIPAY_QR_CODE:
                    result = "mumu_sdk_pay_alipay_qrcode";
                    break;
                case WEIXIN:
                    result = "mumu_sdk_pay_weixin";
                    break;
                case WEIXIN_QR_CODE:
                    result = "mumu_sdk_pay_weixin_qrcode";
                    break;
                case WEIXIN_H5:
                    result = "mumu_sdk_pay_weixin";
                    break;
                default:
                    result = "mumu_sdk_pay_unknown";
                    break;
            }
            return ResourceHelper.getResId("string", result);
        }
    }

    public static enum PayState {
        IDLE(), SUCCESS, FAILED, PAYING, CANCELED
    }

    public static enum PayResult {
        SUCCESS, FAILED, PAYING, CANCELED, CHARGE_SDK_COIN;

        /**
         * FAILED and CANCELED both map to 1, and no constant maps to 3. The final return of 2 is
         * reached only by a constant missing from the switch, and every current constant is
         * listed.
         */
        public int getCode() {
            switch (this) {
                case SUCCESS:
                    return 0;
                case FAILED:
                case CANCELED:
                    return 1;
                case PAYING:
                    return 2;
                case CHARGE_SDK_COIN:
                    return 4;
            }
            return 2;
        }
    }

    /**
     * UNKNOWN has no method, so it throws a RuntimeException, and so does a null channel.
     */
    public static PayMethod toPayMethod(PayChannel channel) {
        if (channel == PayChannel.ALIPAY) {
            return PayMethod.ALIAPPPAY;
        }
        if (channel == PayChannel.ALIPAY_QR_CODE) {
            return PayMethod.ALISUPERQRPAY;
        }
        if (channel == PayChannel.WEIXIN) {
            return PayMethod.WEIXINAPPPAY;
        }
        if (channel == PayChannel.WEIXIN_QR_CODE) {
            return PayMethod.WEIXINQRPAY;
        }
        if (channel == PayChannel.WEIXIN_H5) {
            return PayMethod.WEIXINH5PAY;
        }
        if (channel == PayChannel.SDK_COIN) {
            return PayMethod.SDKCOINPAY;
        }
        throw new RuntimeException("not valid pay channel");
    }

    /**
     * The exact inverse of toPayMethod for the six concrete channels. Any other method, including
     * null, throws a RuntimeException.
     */
    public static PayChannel toPayChannel(PayMethod method) {
        if (method == PayMethod.ALIAPPPAY) {
            return PayChannel.ALIPAY;
        }
        if (method == PayMethod.ALISUPERQRPAY) {
            return PayChannel.ALIPAY_QR_CODE;
        }
        if (method == PayMethod.WEIXINAPPPAY) {
            return PayChannel.WEIXIN;
        }
        if (method == PayMethod.WEIXINQRPAY) {
            return PayChannel.WEIXIN_QR_CODE;
        }
        if (method == PayMethod.WEIXINH5PAY) {
            return PayChannel.WEIXIN_H5;
        }
        if (method == PayMethod.SDKCOINPAY) {
            return PayChannel.SDK_COIN;
        }
        throw new RuntimeException("not valid pay channel");
    }
}
