package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * A login, registration or bind answer. LoginResult and LoginResponse are the same type under the
 * names other callers use. ticket carries an unfinished login (e.g. to bind a mobile) on to the
 * next request; url, when set, is a page the login must pass through first.
 */
public class LoginEnvelope extends BaseResponse implements Serializable {
    public int uid;
    public String gameUid;
    public String gameToken;
    public String userToken;
    public String platformToken;
    public String matrixToken;
    public String nickName;
    public boolean register;
    public boolean bindMobile;
    public boolean setPsw;
    public boolean isBindWechat;
    public String ticket;
    public String url;
    public boolean cancelable;

    public String getUrl() {
        return url;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }
}
