package com.obbedex.services.external.hex;

/**
 * The poll of a WeChat verification; once passed, wechatTicket vouches for it in the next step.
 */
public class WechatVerifyResponse extends BaseResponse {
    public String wechatTicket;
}
