package com.obbedex.services.external.hex;

/** An account's pay and security settings, as the server tells them. */
public class UserPayInfo {
    final String userId;
    private final boolean setPayPsw, setPsw, bindMobile;
    private boolean bindWechat;

    private UserPayInfo(String userId, UserInfoResponse info) {
        this.userId = userId;
        this.setPayPsw = info.setPayPsw;
        this.setPsw = info.setPsw;
        this.bindMobile = info.bindMobile;
    }

    /** The settings in the server's account answer, for the account logged in now. */
    public static UserPayInfo convert(UserInfoResponse info) {
        return new UserPayInfo(ConfigManager.getInstance().getUserId(), info);
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    /** A WeChat bound after the server's answer (WechatLoginFragment's bind flow). */
    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }
}
