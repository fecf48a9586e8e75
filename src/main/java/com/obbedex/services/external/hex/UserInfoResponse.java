/*
 * Gson-style public fields filled from the server's account answer; UserPayInfo.convert copies
 * setPayPsw, setPsw and bindMobile from it.
 */
package com.obbedex.services.external.hex;

/**
 * The logged-in user's account state.
 */
public class UserInfoResponse extends BaseResponse {
    public String nickName;
    public String mobile;
    public boolean bindMobile;
    public boolean setPsw;
    public boolean setPayPsw;
    public boolean bindWechat;

    public String getNickName() {
        return nickName;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }
}
