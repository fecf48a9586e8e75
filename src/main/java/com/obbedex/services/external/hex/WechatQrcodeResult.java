package com.obbedex.services.external.hex;

/**
 * A WeChat QR code: the picture's URL and the ticket the polls ask about. QrcodeResponse is the
 * same type under another name.
 */
public class WechatQrcodeResult extends BaseResponse {
    public Data data;

    public static class Data {
        public String qrcodeUrl;
        public String wechatTicket;
    }

    public String getQrcodeUrl() {
        return data == null ? null : data.qrcodeUrl;
    }

    public String getWechatTicket() {
        return data == null ? null : data.wechatTicket;
    }
}
