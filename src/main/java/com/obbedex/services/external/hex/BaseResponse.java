package com.obbedex.services.external.hex;

/**
 * Every answer of the backend: {"code": int, "msg": string, ...}. Code 0 is success; 1302 means
 * "not yet, keep polling" (WeChat QR), 1001 that the user must pass the pre-login check
 * first ({@link HttpCallback#onAuthRequired}), 3002 a WeChat login that must bind a mobile first, 2001 and
 * 3001 a bind that went on (the result is still a login); any other code is an error.
 */
public class BaseResponse {
    public static final int CODE_OK = 0;
    public static final int CODE_AUTH_REQUIRED = 1001;
    public static final int CODE_PENDING = 1302;
    public static final int CODE_BIND_MOBILE = 3002;

    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
