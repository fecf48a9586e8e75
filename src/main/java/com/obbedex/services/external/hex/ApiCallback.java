package com.obbedex.services.external.hex;

import android.app.Activity;

/**
 * An {@link HttpCallback} for the WeChat QR calls: "keep polling" (1302) and "bind a mobile
 * first" (3002) also reach onSuccess, where the caller tells them apart by code. Its worker-thread
 * hook is {@link #parseResponse(BaseResponse)}, run for code 0 only.
 */
public abstract class ApiCallback<T extends BaseResponse> extends HttpCallback<T> {

    public ApiCallback(Activity activity) {
        super(activity);
    }

    protected String parseResponse(T t) {
        return null;
    }

    @Override
    protected String processResult(T t) {
        return parseResponse(t);
    }

    @Override
    boolean accepts(int code) {
        return code == BaseResponse.CODE_OK || code == BaseResponse.CODE_PENDING || code == BaseResponse.CODE_BIND_MOBILE;
    }
}
