package com.obbedex.services.external.hex;

/**
 * See {@link WechatQrcodeResult}; MumuApi reads every QR answer as this type.
 */
public class QrcodeResponse extends WechatQrcodeResult {
}
